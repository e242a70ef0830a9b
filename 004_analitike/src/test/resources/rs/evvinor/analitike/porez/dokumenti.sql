-- A supplier's calculation (input VAT) and an invoice to a customer (output VAT), both archived,
-- dated the 10th of last month; the tests and a try-out of the VAT jobs read them.
INSERT INTO komitent (sfrkomitent, naziv, grad, pib, tip, domacikomitent, srbija, obveznikpdv, zemljakomitenta)
    VALUES ('7100', 'Dobavljac doo', 'Beograd', '710000001', 2, 1, 1, 1, 'Srbija'),
           ('7200', 'Kupac doo', 'Novi Sad', '720000002', 1, 1, 1, 1, 'Srbija');
INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datprometa, sfrkomitent, iznos, arhiviran, storno, oznrj, oznogranak, rbrdok, rbroj, vrsta)
    VALUES (71001, 'KALKULACIJA', 'FAKTURA', 'KAL-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '7100', 1200, 1, 0, '01', '1', 1, 1, 'V'),
           (71002, 'FAKTURA', 'FAKTURA', 'FAK-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '7200', 2400, 1, 0, '01', '1', 1, 1, 'V');
INSERT INTO kalkulacija (iddok, tip, podtip, ozndokumenta, datum, datdpo, kategorija, sfrkomitent, iznos, pdv, rbroj, osnovica, bezprava, oslobodjeno, arhiviran, storno, oznrj, oznogranak)
    VALUES (71001, 'KALKULACIJA', 'FAKTURA', 'KAL-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', 'A', '7100', 1200, 'SA_PRAVOM', 1, 1000, 0, 0, 1, 0, '01', '1');
INSERT INTO faktura (iddok, tip, ozndokumenta, datum, datprometa, sfrkomitent, iznos, iznosbezporeza, saporezom, sapravomnaodbitak, arhiviran, storno, oznrj, oznogranak)
    VALUES (71002, 'FAKTURA', 'FAK-1', date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days',
            date_trunc('month', CURRENT_DATE) - interval '1 month' + interval '9 days', '7200', 2400, 2000, 1, 1, 1, 0, '01', '1');
INSERT INTO taksakalkulacija (iddok, ozntargr, tip, osnovica, iznos, porezkoduvoza) VALUES (71001, 'T1', 'U', 1000, 200, 0);
INSERT INTO dtaksa (iddok, ozntargr, tip, osnovica, iznos) VALUES (71001, 'T1', 'U', 1000, 200), (71002, 'T1', 'I', 2000, 400);
-- A retail unit (type E), whose calculated VAT the calculated-VAT job lists.
INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '72', 'E', 'P', 'Prodavnica');
INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '72');
