-- A supplier's calculation (input VAT) and an invoice to a customer (output VAT), both archived,
-- dated the 10th of last month; the tests and a try-out of the VAT jobs read them.
INSERT INTO komitent (sfrkomitent, naziv, grad, pib, tip, domacikomitent, srbija, obveznikpdv, zemljakomitenta)
    VALUES ('100', 'Dobavljac doo', 'Beograd', '100000001', 2, 1, 1, 1, 'Srbija'),
           ('200', 'Kupac doo', 'Novi Sad', '100000002', 1, 1, 1, 1, 'Srbija');
INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datprometa, sfrkomitent, iznos, arhiviran, storno, oznrj, oznogranak, rbrdok, rbroj, vrsta)
    VALUES (9001, 'KALKULACIJA', 'FAKTURA', 'KAL-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '100', 1200, 1, 0, '01', '1', 1, 1, 'V'),
           (9002, 'FAKTURA', 'FAKTURA', 'FAK-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '200', 2400, 1, 0, '01', '1', 1, 1, 'V');
INSERT INTO kalkulacija (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, pdv, rbroj, osnovica, bezprava, oslobodjeno, arhiviran, storno, oznrj, oznogranak)
    VALUES (9001, 'KALKULACIJA', 'FAKTURA', 'KAL-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '100', 1200, 200, 1, 1000, 0, 0, 1, 0, '01', '1');
INSERT INTO faktura (iddok, tip, ozndokumenta, datum, datprometa, sfrkomitent, iznos, iznosbezporeza, saporezom, sapravomnaodbitak, arhiviran, storno, oznrj, oznogranak)
    VALUES (9002, 'FAKTURA', 'FAK-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '200', 2400, 2000, 0, 0, 1, 0, '01', '1');
INSERT INTO dtaksa (iddok, ozntargr, tip, osnovica, iznos) VALUES (9001, 'T1', 'U', 1000, 200), (9002, 'T1', 'I', 2000, 400);
