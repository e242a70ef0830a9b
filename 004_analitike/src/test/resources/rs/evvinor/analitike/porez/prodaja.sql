-- One article bought on the calculation KAL-1 (10 at 100) and sold on the invoice FAK-1 (8 at 250).
INSERT INTO robnagrupa (oznrobgr, naziv) VALUES ('RG71', 'Alat');
INSERT INTO model (oznmodel, naziv) VALUES ('M71', 'Osnovni');
INSERT INTO artikal (sfrproizvod, naziv, jedmere, oznrobgr, oznmodel, proizvodjac, dobavljac, cenabazna)
    VALUES ('A71', 'Cekic', 'kom', 'RG71', 'M71', '7100', '7100', 100);
INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, naziv, vrsta, kolicina, cena, nabcena, prodcena, jm)
    VALUES (71001, 'A71', 1, 'Cekic', 'V', 10, 100, 100, 250, 'kom'), (71002, 'A71', 1, 'Cekic', 'V', 8, 250, 100, 250, 'kom');
INSERT INTO artikalfaktura (iddok, sfrproizvod, rbroj, kolicina, cena, naziv, procrabata, prodcena, jm)
    VALUES (71002, 'A71', 1, 8, 250, 'Cekic', 0, 250, 'kom');
INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, fakturnacena, jm, kolicina, nabcena, naziv, procrabata, prodcena, prosnabcena, cena)
    VALUES (71001, 'A71', 1, 100, 'kom', 10, 100, 'Cekic', 0, 250, 100, 100);
-- The customer's sales rep (a partner group of type KOMERC, 2% commission).
INSERT INTO komitentgrupa (idkomitentgrupa, naziv, tip, provizija) VALUES (71, 'Petar Petrovic', 'KOMERC', 2);
INSERT INTO komitentgrupalink (idkomitentgrupa, sfrkomitent) VALUES (71, '7200');
INSERT INTO komitentparameter (sfrkomitent, idparameter, value) VALUES ('7200', 'LOKACIJA', 'Novi Sad centar');
