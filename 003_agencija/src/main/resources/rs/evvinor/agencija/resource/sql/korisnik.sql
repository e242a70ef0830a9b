-- The firm's first user, who logs in once the program switches to the firm's database (the
-- schema, schema.sql, comes from core at the build).
INSERT INTO pzuser (pzusername, password, status, privilegije) VALUES ('admin', 'admin', 1, 'aksm');
