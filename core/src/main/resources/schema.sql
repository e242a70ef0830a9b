-- Schema of the program's database (PostgreSQL). Runs once on an empty database.
-- Names are unquoted, so PostgreSQL folds them to lower case as the code writes them.
-- Amounts are numeric(19,2). Quantities are double precision: the parts read them as Double
-- (Stanje getters, and PzDialogPreracunKolicina casts native sums to Double).

CREATE TABLE komitent (
    sfrkomitent varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (sfrkomitent)
);

CREATE TABLE pzuser (
    pzusername varchar NOT NULL,
    password varchar,
    status integer,
    privilegije varchar,
    PRIMARY KEY (pzusername)
);

CREATE TABLE dozvola (
    pzusername varchar NOT NULL,
    tip varchar NOT NULL,
    opcija varchar NOT NULL,
    PRIMARY KEY (pzusername, tip, opcija),
    FOREIGN KEY (pzusername) REFERENCES pzuser (pzusername)
);

CREATE TABLE parameter (
    name varchar NOT NULL,
    value varchar,
    PRIMARY KEY (name)
);

CREATE TABLE radnajedinica (
    oznogranak varchar NOT NULL,
    oznrj varchar NOT NULL,
    gtip varchar,
    ptip varchar,
    naziv varchar,
    PRIMARY KEY (oznogranak, oznrj)
);

CREATE TABLE artikal (
    sfrproizvod varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (sfrproizvod)
);

CREATE TABLE tgartikal (
    sfrproizvod varchar NOT NULL,
    ozntargr varchar,
    PRIMARY KEY (sfrproizvod)
);

CREATE TABLE stanje (
    oznrj varchar NOT NULL,
    sfrproizvod varchar NOT NULL,
    kolicina double precision DEFAULT 0,
    alockolicina double precision DEFAULT 0,
    kolpop double precision DEFAULT 0,
    PRIMARY KEY (oznrj, sfrproizvod)
);

CREATE TABLE dokument (
    iddok integer NOT NULL,
    tip varchar,
    podtip varchar,
    ozndokumenta varchar,
    datum date,
    sfrkomitent varchar,
    iznos numeric(19,2) DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    uplata numeric(19,2) DEFAULT 0,
    arhiviran integer DEFAULT 0,
    storno integer DEFAULT 0,
    vrstaduga varchar,
    oznrj varchar,
    PRIMARY KEY (iddok),
    FOREIGN KEY (sfrkomitent) REFERENCES komitent (sfrkomitent)
);

CREATE TABLE artikaldokument (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    naziv varchar,
    vrsta varchar,
    kolicina double precision DEFAULT 0,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE fiskalniracun (
    iddok integer NOT NULL,
    oznrj varchar,
    arhiviran integer DEFAULT 0,
    PRIMARY KEY (iddok)
);

CREATE TABLE proizvodfiskalniracun (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE faktura (
    iddok integer NOT NULL,
    tip varchar,
    oznrj varchar,
    arhiviran integer DEFAULT 0,
    storno integer DEFAULT 0,
    faktura integer,
    uplata numeric(19,2) DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalfaktura (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    kolsakons double precision DEFAULT 0,
    konsignacija varchar,
    indp integer DEFAULT 0,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE opstidokument (
    iddok integer NOT NULL,
    tip varchar,
    oznrj varchar,
    arhiviran integer DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalopstidokument (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE interniracun (
    iddok integer NOT NULL,
    tip varchar,
    izlaznarj varchar,
    arhiviran integer DEFAULT 0,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalinterniracun (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE kalkulacija (
    iddok integer NOT NULL,
    uplata numeric(19,2) DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    PRIMARY KEY (iddok)
);
