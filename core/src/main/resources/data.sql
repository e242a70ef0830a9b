-- The least a fresh database needs: one user, one partner, one unit and the parameters the
-- stock jobs read.

INSERT INTO pzuser (pzusername, password, status, privilegije) VALUES ('admin', 'admin', 1, 'aksm');
-- the user's personal data, which "Izmena mojih podataka" edits
INSERT INTO pzuserinfo (pzusername, pol, bstatus) VALUES ('admin', 0, 0);

INSERT INTO komitent (sfrkomitent, naziv) VALUES ('1', 'Komitent');

INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '01', 'V', 'P', 'Magacin');

INSERT INTO parameter (name, value) VALUES ('KOLICINE_U_VRED_PROD', 'false');
INSERT INTO parameter (name, value) VALUES ('INT_NAL_FORM_ALOC', 'false');

-- The firm, its branch, the current year, currencies, tax groups and the contact kinds the user
-- and partner dialogs need; the user may work in unit 01.

INSERT INTO ogranak (oznogranak, naziv) VALUES ('1', 'Centrala');

INSERT INTO firma (oznfirma, naziv, pdvobveznik, pdvperiod, godina, status)
    VALUES (1, 'Firma', 1, 'M', CAST(EXTRACT(YEAR FROM CURRENT_DATE) AS integer), 0);

INSERT INTO parameter (name, value) VALUES ('TEKUCA_GODINA', CAST(EXTRACT(YEAR FROM CURRENT_DATE) AS varchar));
INSERT INTO parameter (name, value) VALUES ('DEF_VALUTA', 'EUR');

INSERT INTO valuta (oznvaluta, naziv, kodvaluta, zemlja, auto) VALUES ('RSD', 'Dinar', 941, 'Srbija', 0);
INSERT INTO valuta (oznvaluta, naziv, kodvaluta, zemlja, auto) VALUES ('EUR', 'Evro', 978, 'EMU', 0);

INSERT INTO vrstatg (oznvrstatg, naziv) VALUES ('PDV', 'Porez na dodatu vrednost');
INSERT INTO tarifnagrupa (ozntargr, naziv, stopa, oznvrstatg) VALUES ('T1', 'Roba, opšta stopa', 20, 'PDV');
INSERT INTO tarifnagrupa (ozntargr, naziv, stopa, oznvrstatg) VALUES ('T2', 'Roba, posebna stopa', 10, 'PDV');
INSERT INTO tarifnagrupa (ozntargr, naziv, stopa, oznvrstatg) VALUES ('U1', 'Usluge, opšta stopa', 20, 'PDV');
INSERT INTO tarifnagrupa (ozntargr, naziv, stopa, oznvrstatg) VALUES ('U2', 'Usluge, posebna stopa', 10, 'PDV');
INSERT INTO tarifnagrupa (ozntargr, naziv, stopa, oznvrstatg) VALUES ('S1', 'Oslobođeno PDV', 0, 'PDV');

INSERT INTO tipemaila (idtipemaila, naziv, predefinisan) VALUES (1, 'Službeni', 1);
INSERT INTO tiptelefona (idtiptelefona, naziv, predefinisan) VALUES (1, 'Službeni', 1);

INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '01');

-- 004_analitike: the statement of total debt keeps its message here and numbers
-- new messages after the largest one.
INSERT INTO standardnaporuka (oznporuka, naziv, tipdokumenta, sadrzaj) VALUES (1, 'Ukupno dugovanje', 'UKUPNO_DUGOVANJE', '');
-- The KEP and KEPU books show sales with tax and discount taken off.
INSERT INTO parameter (name, value) VALUES ('KEPU_FORMA', 'raz_sa_pdv_rabat');

-- 007_liste: the lists' id counter (PzIdGen and the Lista entity's generator share it)
INSERT INTO id_gen (idname, idval) VALUES ('LISTA_ID', 0);
