-- The least a fresh database needs: one user, one partner, one unit and the parameters the
-- stock jobs read.

INSERT INTO pzuser (pzusername, password, status, privilegije) VALUES ('admin', 'admin', 1, 'aksm');

INSERT INTO komitent (sfrkomitent, naziv) VALUES ('1', 'Komitent');

INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '01', 'V', 'P', 'Magacin');

INSERT INTO parameter (name, value) VALUES ('KOLICINE_U_VRED_PROD', 'false');
INSERT INTO parameter (name, value) VALUES ('INT_NAL_FORM_ALOC', 'false');
