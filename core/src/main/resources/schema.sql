-- Schema of the program's database (PostgreSQL). Runs once on an empty database.
-- Names are unquoted, so PostgreSQL folds them to lower case as the code writes them.
-- Amounts are numeric(19,2). Quantities are double precision: the parts read them as Double
-- (Stanje getters, and PzDialogPreracunKolicina casts native sums to Double).

CREATE TABLE komitent (
    sfrkomitent varchar NOT NULL,
    naziv varchar,
    punnaziv varchar,
    opis varchar,
    adresa varchar,
    postbroj varchar,
    grad varchar,
    zemljakomitenta varchar,
    kontakt varchar,
    telefoni varchar,
    brfaxa varchar,
    email varchar,
    pib varchar,
    matbroj varchar,
    regbroj varchar,
    brojpdv varchar,
    sifdelatnosti varchar,
    tip integer DEFAULT 0,
    domacikomitent smallint DEFAULT 1,
    srbija smallint DEFAULT 1,
    obveznikpdv smallint DEFAULT 0,
    povpravnolice smallint DEFAULT 0,
    stranavaluta varchar,
    PRIMARY KEY (sfrkomitent)
);

CREATE TABLE pzuser (
    pzusername varchar NOT NULL,
    password varchar,
    status integer,
    privilegije varchar,
    oznmagacin varchar,
    grupa varchar,
    idradnomesto integer,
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
    punnaziv varchar,
    skracennaziv varchar,
    mesto varchar,
    pptip varchar,
    nacinvodjenja varchar DEFAULT 'PRODAJNA',
    minuskolicine varchar DEFAULT 'DOZVOLJEN',
    sfrkomitent varchar,
    PRIMARY KEY (oznogranak, oznrj)
);

CREATE TABLE artikal (
    sfrproizvod varchar NOT NULL,
    naziv varchar,
    bliziopis varchar,
    opis varchar,
    jedmere varchar,
    sfrsort varchar,
    dobsifra varchar,
    prsifra varchar,
    barkod varchar,
    tip varchar,
    oznrobgr varchar,
    oznmodel varchar,
    proizvodjac varchar,
    dobavljac varchar,
    cenabazna double precision DEFAULT 0,
    cenaplanska double precision DEFAULT 0,
    cenapoeni double precision DEFAULT 0,
    prockala double precision DEFAULT 0,
    standpak double precision DEFAULT 0,
    stokmin double precision DEFAULT 0,
    stokmax double precision DEFAULT 0,
    duzina double precision,
    sirina double precision,
    visina double precision,
    tezina double precision,
    fi double precision,
    garnitura smallint DEFAULT 0,
    PRIMARY KEY (sfrproizvod)
);

-- The tax groups of an article, one per kind of tax (Artikal.tarifnagrupas).
CREATE TABLE tgartikal (
    sfrproizvod varchar NOT NULL,
    ozntargr varchar NOT NULL,
    PRIMARY KEY (sfrproizvod, ozntargr)
);

CREATE TABLE stanje (
    oznrj varchar NOT NULL,
    sfrproizvod varchar NOT NULL,
    kolicina double precision DEFAULT 0,
    alockolicina double precision DEFAULT 0,
    kolpop double precision DEFAULT 0,
    oznogranak varchar NOT NULL DEFAULT '1',
    prodcena numeric(19,2) DEFAULT 0,
    prosnabcena numeric(19,2) DEFAULT 0,
    zadnabcena double precision DEFAULT 0,
    cenanaps double precision DEFAULT 0,
    kumulaza double precision DEFAULT 0,
    kumizlaza double precision DEFAULT 0,
    datzadulaza date,
    datzadizlaza date,
    stalaza varchar,
    nivo varchar,
    paleta varchar,
    PRIMARY KEY (oznogranak, oznrj, sfrproizvod)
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
    oznogranak varchar,
    datvalute date,
    datprometa date,
    opis varchar,
    razduzenje numeric(19,2),
    zaduzenje numeric(19,2),
    rbrkepu integer,
    kepu integer,
    proknjizen integer,
    cvprodajna integer,
    rbrdok integer,
    rbroj integer,
    vrsta varchar,
    datarh date,
    vrednostrobe numeric(19,2),
    vrednostusluga numeric(19,2),
    usernamepoc varchar,
    usernamekraj varchar,
    original integer,
    dokument integer,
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
    vrstapromene varchar, -- the kind of change the stock list for analysis sums by: P a sale, PS its storno
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE fiskalniracun (
    iddok integer NOT NULL,
    oznrj varchar,
    arhiviran integer DEFAULT 0,
    lpfrvreme varchar,
    lpfrbroj varchar,
    idfakture integer,
    vreme timestamp,
    tip varchar,
    podtip varchar,
    ozndokumenta varchar,
    datum date,
    sfrkomitent varchar,
    iznos numeric(19,2),
    stornoiznos numeric(19,2),
    uplata numeric(19,2),
    storno integer,
    oznogranak varchar,
    usernamepoc varchar,
    usernamekraj varchar,
    rbroj integer,
    rbrdok integer,
    datarh date,
    proknjizen integer,
    opis varchar,
    PRIMARY KEY (iddok)
);

CREATE TABLE proizvodfiskalniracun (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    indk integer,
    cena double precision,
    naziv varchar,
    jm varchar,
    bliziopis varchar,
    dobsifra varchar,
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
    discriminator varchar DEFAULT 'FAKTURA',
    datprometa date,
    datvalute date,
    datum date,
    fizickolice varchar,
    iznos numeric(19,2),
    iznosbezporeza numeric(19,2),
    sfrkomitent varchar,
    ozndokumenta varchar,
    podtip varchar,
    oznogranak varchar,
    radninalog varchar,
    saporezom integer,
    sapravomnaodbitak integer,
    zatvaranje double precision DEFAULT 0,
    kurs double precision,
    poruka varchar,
    potvrda varchar,
    proknjizen integer,
    tekuciracun varchar,
    usernamekraj varchar,
    usernamepoc varchar,
    rbroj integer,
    original integer,
    rbrdok integer,
    datarh date,
    opis varchar,
    rabatukupno numeric(19,2),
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
    cena double precision,
    naziv varchar,
    procrabata double precision,
    prodcena double precision,
    indk integer,
    jm varchar,
    bliziopis varchar,
    dobsifra varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE opstidokument (
    iddok integer NOT NULL,
    tip varchar,
    oznrj varchar,
    arhiviran integer DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    discriminator varchar DEFAULT 'OPSTI',
    datum date,
    iznosbezporeza numeric(19,2),
    iznossaporezom numeric(19,2),
    ozndokumenta varchar,
    poruka varchar,
    oznprj varchar,
    oznmtroska varchar,
    procrabata double precision,
    oznogranak varchar,
    radninalog varchar,
    storno integer,
    cvprodajna integer,
    datarh date,
    pdviznos numeric(19,2),
    proknjizen integer,
    rjulaz varchar,
    original integer,
    int1 integer,
    int2 integer,
    podtip varchar,
    sfrkomitent varchar,
    iznos numeric(19,2),
    uplata numeric(19,2),
    isplata double precision,
    usernamepoc varchar,
    usernamekraj varchar,
    rbroj integer,
    rbrdok integer,
    opis varchar,
    saldo numeric(19,2),
    oznkomitenta varchar,
    pdv varchar,
    sfrknjizenja integer,
    nzk integer,
    tipdokumentaupl varchar,
    pokriveno numeric(19,2),
    dbl2 numeric(19,2),
    dbl3 numeric(19,2),
    dbl1 numeric(19,2),
    datvalute date,
    printindicator varchar,
    rbrdokumenta integer,
    vrsta varchar,
    str1 varchar,
    procenatprovizije double precision,
    provizija numeric(19,2),
    zaplacanje numeric(19,2),
    krajnjidatum date,
    datprometa date,
    originaldok integer,
    dbl4 numeric(19,2),
    dbl5 numeric(19,2),
    dbl6 numeric(19,2),
    dbl7 numeric(19,2),
    dbl8 numeric(19,2),
    saporezom integer,
    str2 varchar,
    brojgarniture integer,
    kolicina double precision,
    naziv varchar,
    prnccena double precision,
    prodcena double precision,
    sifra varchar,
    oznpodokumentu varchar,
    str3 varchar,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalopstidokument (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    discriminator varchar DEFAULT 'Artikalopstidokument',
    artikalopstidokument_iddok integer,
    artikalopstidokument_sfrproizvod varchar,
    artikalopstidokument_rbroj integer,
    cenabezporeza double precision,
    cenasaporezom double precision,
    jm varchar,
    kolicinabaza double precision,
    lokacija varchar,
    naziv varchar,
    prodcena numeric(19,2),
    bliziopis varchar,
    indk integer,
    procrabata double precision,
    prosnabcena numeric(19,2),
    cena double precision,
    dobsifra varchar,
    iddokumenta integer,
    provizija double precision,
    storniranastavka integer,
    vrstadoksakogsupreuzetestavke integer,
    rbrojukljucu integer,
    datum date,
    obracunkonsignacije integer,
    ozndokumenta varchar,
    sifrakupca varchar,
    vasasifra varchar,
    celina integer,
    koeficijent numeric(19,2),
    vrsta varchar,
    sort integer,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE interniracun (
    iddok integer NOT NULL,
    tip varchar,
    izlaznarj varchar,
    arhiviran integer DEFAULT 0,
    datum date,
    izlazniogranak varchar,
    ulazniogranak varchar,
    ulaznarj varchar,
    vrednaizlazu numeric(19,2),
    vrednaulazu numeric(19,2),
    rbroj integer,
    poruka varchar,
    procrabata double precision,
    proknjizen integer,
    rjizlaz varchar,
    rjulaz varchar,
    storno integer,
    usernamekraj varchar,
    usernamepoc varchar,
    podtip varchar,
    ozndokumenta varchar,
    sfrkomitent varchar,
    iznos numeric(19,2),
    stornoiznos numeric(19,2),
    uplata numeric(19,2),
    oznogranak varchar,
    oznrj varchar,
    rbrdok integer,
    datarh date,
    opis varchar,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalinterniracun (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    kolicina double precision DEFAULT 0,
    izlcena double precision,
    naziv varchar,
    temp double precision,
    ulcena double precision,
    cvprodajnaiznos double precision,
    izlprodcena double precision,
    izlprosnabcena numeric(19,2),
    procmarze double precision,
    procrabata double precision,
    ulprodcena double precision,
    ulprosnabcena numeric(19,2),
    cena double precision,
    jm varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE kalkulacija (
    iddok integer NOT NULL,
    uplata numeric(19,2) DEFAULT 0,
    stornoiznos numeric(19,2) DEFAULT 0,
    discriminator varchar DEFAULT 'KALKULACIJA',
    arhiviran integer,
    datdpo date,
    datfakture date,
    datprometa date,
    datvalute date,
    datum date,
    iznos numeric(19,2),
    kategorija varchar,
    sfrkomitent varchar,
    kurs double precision,
    ozndokumenta varchar,
    pdv varchar,
    podtip varchar,
    procrabata double precision,
    oznogranak varchar,
    oznrj varchar,
    storno integer,
    tip varchar,
    trosakbezpdv numeric(19,2),
    ukupnofakturisano numeric(19,2),
    zaokruzenje numeric(19,2),
    zatvaranje numeric(19,2) DEFAULT 0,
    rbroj integer,
    nabavnavrednost numeric(19,2),
    poruka varchar,
    prodvrednost numeric(19,2),
    razluceni numeric(19,2),
    troskovicarina numeric(19,2),
    troskovieksterni numeric(19,2),
    troskoviinterni numeric(19,2),
    usernamekraj varchar,
    original integer,
    oznvaluta varchar,
    srednji double precision,
    usernamepoc varchar,
    rbrdok integer,
    datarh date,
    proknjizen integer,
    opis varchar,
    bezprava numeric(19,2),
    oslobodjeno numeric(19,2),
    osnovica numeric(19,2),
    idkalkulacija integer,
    PRIMARY KEY (iddok)
);

-- ==== master data and code lists ====

CREATE TABLE ogranak (
    oznogranak varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznogranak)
);

CREATE TABLE proizvod (
    sfrproizvod varchar NOT NULL,
    PRIMARY KEY (sfrproizvod)
);

CREATE TABLE vrstatg (
    oznvrstatg varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznvrstatg)
);

CREATE TABLE tarifnagrupa (
    ozntargr varchar NOT NULL,
    naziv varchar,
    stopa double precision DEFAULT 0,
    oznvrstatg varchar,
    PRIMARY KEY (ozntargr)
);

CREATE TABLE robnagrupa (
    oznrobgr varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznrobgr)
);

CREATE TABLE model (
    oznmodel varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznmodel)
);

CREATE TABLE valuta (
    oznvaluta varchar NOT NULL,
    naziv varchar,
    kodvaluta integer,
    zemlja varchar,
    auto integer DEFAULT 0,
    PRIMARY KEY (oznvaluta)
);

CREATE TABLE kurs (
    oznvaluta varchar NOT NULL,
    datum date NOT NULL,
    srednji numeric(19,4),
    jedinica integer DEFAULT 1,
    auto integer DEFAULT 0,
    PRIMARY KEY (oznvaluta, datum)
);

CREATE TABLE firma (
    oznfirma integer NOT NULL,
    naziv varchar,
    adresa varchar,
    postbroj varchar,
    grad varchar,
    telefoni varchar,
    fax varchar,
    email varchar,
    matbroj varchar,
    pib varchar,
    regbroj varchar,
    mestoreg varchar,
    sifdelatnosti varchar,
    pdvobveznik smallint DEFAULT 0,
    pdvperiod varchar,
    godina integer,
    status integer DEFAULT 0,
    server varchar,
    baza varchar,
    PRIMARY KEY (oznfirma)
);

-- A bank account of a partner (sfrkomitent) or of the firm (oznfirma).
CREATE TABLE tekuciracun (
    brracuna varchar NOT NULL,
    banka varchar,
    podrazumevani smallint DEFAULT 0,
    sfrkomitent varchar,
    oznfirma integer,
    PRIMARY KEY (brracuna)
);

CREATE TABLE konto (
    oznkonto varchar NOT NULL,
    analitika varchar NOT NULL DEFAULT '',
    tipanalitike varchar DEFAULT '',
    naziv varchar,
    dug numeric(19,2) DEFAULT 0,
    pot numeric(19,2) DEFAULT 0,
    zdug numeric(19,2) DEFAULT 0,
    zpot numeric(19,2) DEFAULT 0,
    PRIMARY KEY (oznkonto, analitika)
);

CREATE TABLE pzuserinfo (
    pzusername varchar NOT NULL,
    ime varchar,
    prezime varchar,
    jmbg varchar,
    brlk varchar,
    lkizdao varchar,
    adresa varchar,
    postbroj varchar,
    mesto varchar,
    datrodj date,
    pol integer,
    bstatus integer,
    datpocetka date,
    datkraja date,
    slika varchar,
    zabeleska varchar,
    PRIMARY KEY (pzusername)
);

CREATE TABLE radnomesto (
    idradnomesto integer NOT NULL,
    naziv varchar,
    PRIMARY KEY (idradnomesto)
);

CREATE TABLE tipemaila (
    idtipemaila integer NOT NULL,
    naziv varchar,
    predefinisan integer DEFAULT 0,
    PRIMARY KEY (idtipemaila)
);

CREATE TABLE tiptelefona (
    idtiptelefona integer NOT NULL,
    naziv varchar,
    predefinisan integer DEFAULT 0,
    PRIMARY KEY (idtiptelefona)
);

-- The e-mail addresses and telephone numbers of users (pzusername) and partners (sfrkomitent).
CREATE TABLE email (
    adresa varchar NOT NULL,
    idtipemaila integer,
    pzusername varchar,
    sfrkomitent varchar,
    PRIMARY KEY (adresa)
);

CREATE TABLE telefon (
    brojtelefona varchar NOT NULL,
    idtiptelefona integer,
    pzusername varchar,
    sfrkomitent varchar,
    PRIMARY KEY (brojtelefona)
);

CREATE TABLE brojac (
    tip varchar NOT NULL,
    rbroj integer NOT NULL DEFAULT 0,
    PRIMARY KEY (tip)
);

CREATE TABLE brojacrj (
    tip varchar NOT NULL,
    oznogranak varchar NOT NULL,
    oznrj varchar NOT NULL,
    rbroj integer DEFAULT 0,
    PRIMARY KEY (tip, oznogranak, oznrj)
);

CREATE TABLE id_gen (
    idname varchar NOT NULL,
    idval integer NOT NULL DEFAULT 0,
    PRIMARY KEY (idname)
);

CREATE TABLE kamatnastopa (
    godina integer NOT NULL,
    mesec integer NOT NULL,
    pocetni integer NOT NULL,
    krajnji integer NOT NULL,
    stopa double precision DEFAULT 0,
    PRIMARY KEY (godina, mesec, pocetni, krajnji)
);

CREATE TABLE slobodnaanalitika (
    oznanalitika varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznanalitika)
);

CREATE TABLE fakturaparameter (
    iddok integer NOT NULL,
    name varchar NOT NULL,
    value varchar,
    opis varchar,
    PRIMARY KEY (iddok, name)
);

CREATE TABLE prjmestotroska (
    oznprj varchar NOT NULL,
    oznmtroska varchar NOT NULL,
    naziv varchar,
    PRIMARY KEY (oznprj, oznmtroska)
);

CREATE TABLE komitentgrupa (
    idkomitentgrupa integer NOT NULL,
    naziv varchar,
    tip varchar,
    provizija double precision DEFAULT 0,
    PRIMARY KEY (idkomitentgrupa)
);

-- The partners of each Komitentgrupa (read by the parts' SQL only).
CREATE TABLE komitentgrupalink (
    idkomitentgrupa integer NOT NULL,
    sfrkomitent varchar NOT NULL,
    PRIMARY KEY (idkomitentgrupa, sfrkomitent)
);

CREATE TABLE standardnaporuka (
    oznporuka integer NOT NULL,
    naziv varchar,
    tipdokumenta varchar,
    sadrzaj varchar,
    PRIMARY KEY (oznporuka)
);

CREATE TABLE dokumentparameter (
    tipdok varchar NOT NULL,
    tipparam varchar NOT NULL,
    vrednost varchar,
    PRIMARY KEY (tipdok, tipparam)
);

-- Every article as seen from every unit: the article with its group, model, maker and supplier,
-- and its stanje row there (empty columns where the unit has never held it). Read-only
-- (Stanjeartikal); stock is written to stanje.
CREATE VIEW stanjeartikal AS
SELECT a.sfrproizvod, rj.oznogranak, rj.oznrj,
    a.naziv, a.bliziopis, a.opis, a.jedmere, a.barkod, a.dobsifra, a.prsifra, a.sfrsort,
    a.oznrobgr, rg.naziv AS nazivrobgr, a.oznmodel, m.naziv AS nazivmodela,
    a.proizvodjac, a.proizvodjac AS sfrproizvodjac, p.naziv AS nazivproizvodjac,
    a.dobavljac AS sfrdobavljac, d.naziv AS nazivdobavljac,
    a.stokmin, a.stokmax, a.standpak, a.cenaplanska, a.cenapoeni,
    a.duzina, a.sirina, a.visina, a.tezina, a.fi,
    s.kolicina, s.alockolicina, s.kolicina - s.alockolicina AS raspkolicina,
    s.prodcena, s.prosnabcena, s.zadnabcena, s.stalaza, s.nivo, s.paleta,
    s.kolpop, s.cenanaps, s.kumulaza, s.kumizlaza, a.cenabazna,
    s.datzadulaza, s.datzadizlaza
FROM artikal a
    CROSS JOIN radnajedinica rj
    LEFT JOIN stanje s ON s.sfrproizvod = a.sfrproizvod AND s.oznrj = rj.oznrj AND s.oznogranak = rj.oznogranak
    LEFT JOIN robnagrupa rg ON rg.oznrobgr = a.oznrobgr
    LEFT JOIN model m ON m.oznmodel = a.oznmodel
    LEFT JOIN komitent p ON p.sfrkomitent = a.proizvodjac
    LEFT JOIN komitent d ON d.sfrkomitent = a.dobavljac;

-- ==== documents ====

CREATE TABLE konsignacija (
    iddok integer NOT NULL,
    datum date,
    iznosbezporeza numeric(19,2),
    iznossaporezom numeric(19,2),
    oznogranak varchar,
    oznrj varchar,
    arhiviran integer,
    datarh date,
    pdviznos numeric(19,2),
    poruka varchar,
    procrabata double precision,
    proknjizen integer,
    rjulaz varchar,
    storno integer,
    tip varchar,
    podtip varchar,
    ozndokumenta varchar,
    sfrkomitent varchar,
    iznos numeric(19,2),
    stornoiznos numeric(19,2),
    uplata numeric(19,2),
    usernamepoc varchar,
    usernamekraj varchar,
    rbroj integer,
    rbrdok integer,
    opis varchar,
    PRIMARY KEY (iddok)
);

CREATE TABLE nivelacija (
    iddok integer NOT NULL,
    datarh date,
    ozndokumenta varchar,
    oznogranak varchar,
    oznrj varchar,
    rbrdok integer,
    rbroj integer,
    arhiviran integer,
    datum date,
    novavrednost numeric(19,2),
    opis varchar,
    podtip varchar,
    poruka varchar,
    proknjizen integer,
    staravrednost numeric(19,2),
    tip varchar,
    usernamekraj varchar,
    usernamepoc varchar,
    vrednostrobe numeric(19,2),
    sfrkomitent varchar,
    iznos numeric(19,2),
    stornoiznos numeric(19,2),
    uplata numeric(19,2),
    storno integer,
    PRIMARY KEY (iddok)
);

CREATE TABLE artikalkonsignacija (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    cenabezporeza double precision,
    cenasaporezom double precision,
    kolicina double precision,
    jm varchar,
    lokacija varchar,
    naziv varchar,
    procrabata double precision,
    cena double precision,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE artikallista (
    idlista integer NOT NULL,
    rbroj integer NOT NULL,
    bliziopis varchar,
    cena numeric(19,2),
    dobsifra varchar,
    duzina double precision,
    fi double precision,
    jm varchar,
    kolicina double precision,
    naziv varchar,
    nazivdobavljac varchar,
    nazivmodel varchar,
    nazivproizvodjac varchar,
    nazivrobgr varchar,
    oznmodel varchar,
    oznrobgr varchar,
    pomkolicina double precision,
    prsifra varchar,
    sfrdobavljac varchar,
    sfrproizvod varchar,
    sfrproizvodjac varchar,
    sirina double precision,
    standpak double precision,
    stokmax double precision,
    stokmin double precision,
    tezina double precision,
    tip varchar,
    visina double precision,
    nivo varchar,
    opis varchar,
    paleta varchar,
    pomcena numeric(19,2),
    stalaza varchar,
    PRIMARY KEY (idlista, rbroj)
);

CREATE TABLE lista (
    idlista integer NOT NULL,
    counter integer,
    datum date,
    komentar varchar,
    sfrkomitent varchar,
    naslov varchar,
    tip varchar,
    rbroj integer,
    arhiviran integer,
    pzuser varchar,
    PRIMARY KEY (idlista)
);

CREATE TABLE taksaopstidokument (
    iddok integer NOT NULL,
    ozntargr varchar NOT NULL,
    iznos numeric(19,2),
    osnovica numeric(19,2),
    vrsta varchar,
    tip varchar,
    PRIMARY KEY (iddok, ozntargr)
);

CREATE TABLE radninalog (
    oznradninalog varchar NOT NULL,
    amortizacija numeric(19,2),
    datumotvaranja date,
    direktanmaterijal numeric(19,2),
    direktanrad numeric(19,2),
    energija numeric(19,2),
    indirektanmaterijal numeric(19,2),
    indirektanrad numeric(19,2),
    sfrkomitent varchar,
    opis varchar,
    ostalo numeric(19,2),
    status integer,
    PRIMARY KEY (oznradninalog)
);

CREATE TABLE taksakalkulacija (
    iddok integer NOT NULL,
    ozntargr varchar NOT NULL,
    iznos numeric(19,2),
    osnovica numeric(19,2),
    porezkoduvoza integer,
    tip varchar,
    vrsta varchar,
    str1 varchar,
    str2 varchar,
    uplata numeric(19,2),
    iznosbezporeza numeric(19,2),
    saporezom integer,
    sapravomnaodbitak integer,
    PRIMARY KEY (iddok, ozntargr)
);

CREATE TABLE nzk (
    idnalog integer NOT NULL,
    brsheme integer,
    duguje numeric(19,2),
    potrazuje numeric(19,2),
    pzuser varchar,
    arhiviran integer,
    brojac integer,
    datum date,
    oznogranak varchar,
    oznrj varchar,
    PRIMARY KEY (idnalog)
);

CREATE TABLE artikalnivelacija (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    cenanova double precision,
    cenastara double precision,
    jm varchar,
    kolicina double precision,
    naziv varchar,
    vrednost numeric(19,2),
    bliziopis varchar,
    cena double precision,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE stavkanzk (
    oznkonto varchar NOT NULL,
    analitika varchar NOT NULL,
    idnalog integer NOT NULL,
    rbroj integer NOT NULL,
    duguje numeric(19,2),
    konto_oznkonto varchar,
    konto_analitika varchar,
    nazivkonta varchar,
    potrazuje numeric(19,2),
    brdokumenta varchar,
    datknjizenja date,
    datdokumenta date,
    iddok integer,
    sfrkomitent varchar,
    nazivanalitike varchar,
    opis varchar,
    oznogranak varchar,
    oznrj varchar,
    saldo numeric(19,2),
    PRIMARY KEY (oznkonto, analitika, idnalog, rbroj)
);

CREATE TABLE artikalgarnitura (
    garnitura varchar NOT NULL,
    deo varchar NOT NULL,
    kolicina double precision,
    oznakarj varchar,
    PRIMARY KEY (garnitura, deo)
);

CREATE TABLE fakturaopstidokument (
    iddok integer NOT NULL,
    idfaktura integer NOT NULL,
    faktura integer,
    iznos numeric(19,2),
    porez varchar,
    sapravom varchar,
    PRIMARY KEY (iddok, idfaktura)
);

CREATE TABLE artikalkalkulacija (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    fakturnacena double precision,
    jm varchar,
    kolicina double precision,
    nabcena double precision,
    naziv varchar,
    procrabata double precision,
    prodcena numeric(19,2),
    zavtroskovi double precision,
    prosnabcena numeric(19,2),
    cena double precision,
    PRIMARY KEY (iddok, sfrproizvod, rbroj)
);

CREATE TABLE akonstaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    osnovica numeric(19,2),
    iznos numeric(19,2),
    vrsta varchar,
    tip varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);

CREATE TABLE taksafod (
    iddok integer NOT NULL,
    idfaktura integer NOT NULL,
    ozntargr varchar NOT NULL,
    iznos numeric(19,2),
    osnovica numeric(19,2),
    vrsta varchar,
    tip varchar,
    PRIMARY KEY (iddok, idfaktura, ozntargr)
);

CREATE TABLE taksafaktura (
    iddok integer NOT NULL,
    ozntargr varchar NOT NULL,
    iznos numeric(19,2),
    osnovica numeric(19,2),
    tip varchar,
    vrsta varchar,
    uplata numeric(19,2),
    PRIMARY KEY (iddok, ozntargr)
);

CREATE TABLE nalogprijem (
    oznnalogprijem varchar NOT NULL,
    status integer,
    napomena varchar,
    datum date,
    pzuser varchar,
    iddok integer,
    PRIMARY KEY (oznnalogprijem)
);

CREATE TABLE taksanivelacija (
    iddok integer NOT NULL,
    ozntargr varchar NOT NULL,
    iznos numeric(19,2),
    osnovica numeric(19,2),
    tip varchar,
    vrsta varchar,
    PRIMARY KEY (iddok, ozntargr)
);

CREATE TABLE shema (
    tipdok varchar NOT NULL,
    podtipdok varchar NOT NULL,
    tiprj varchar NOT NULL,
    ptiprj varchar NOT NULL,
    oznogranak varchar NOT NULL,
    oznrj varchar NOT NULL,
    opisknjizenja varchar,
    zatvori integer,
    rbroj integer,
    PRIMARY KEY (tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj)
);

CREATE TABLE stavkasheme (
    idstavka integer NOT NULL,
    indikator varchar,
    izraz varchar,
    nazivkonta varchar,
    oznkonto varchar,
    tipdok varchar,
    podtipdok varchar,
    tiprj varchar,
    ptiprj varchar,
    oznogranak varchar,
    oznrj varchar,
    strana integer,
    tipanalitike varchar,
    PRIMARY KEY (idstavka)
);

CREATE TABLE dtaksa (
    iddok integer NOT NULL,
    ozntargr varchar NOT NULL,
    tip varchar NOT NULL,
    osnovica numeric(19,2),
    iznos numeric(19,2),
    vrsta varchar,
    porezkoduvoza integer,
    str1 varchar,
    str2 varchar,
    iznosbezporeza numeric(19,2),
    PRIMARY KEY (iddok, ozntargr, tip)
);

CREATE TABLE aodtaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    osnovica numeric(19,2),
    iznos numeric(19,2),
    vrsta varchar,
    tip varchar,
    oznvrstatg varchar,
    stopa double precision,
    opis varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);

CREATE TABLE aftaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    stopa double precision,
    tip varchar,
    osnovica numeric(19,2),
    iznos numeric(19,2),
    oznvrstatg varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);

CREATE TABLE edokument (
    iddok integer NOT NULL,
    tip varchar,
    podtip varchar,
    ozndokumenta varchar,
    datum date,
    sfrkomitent varchar,
    iznos numeric(19,2),
    stornoiznos numeric(19,2),
    uplata numeric(19,2),
    arhiviran integer,
    storno integer,
    oznogranak varchar,
    oznrj varchar,
    usernamepoc varchar,
    usernamekraj varchar,
    rbroj integer,
    rbrdok integer,
    datarh date,
    proknjizen integer,
    opis varchar,
    PRIMARY KEY (iddok)
);

CREATE TABLE antaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    stopa double precision,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);

CREATE TABLE dokumentlog (
    iddok integer,
    akcija integer,
    napomena varchar,
    pzusername varchar,
    vreme timestamp
);

-- 004_analitike, partners and payments, books

CREATE TABLE kalkulacijazapisnik (
    kalkulacija integer NOT NULL,
    zapisnik integer NOT NULL,
    fakturisano numeric(19,2),
    stornirano numeric(19,2),
    PRIMARY KEY (kalkulacija, zapisnik)
);

-- 004_analitike, VAT: calculated VAT rows added, edited or hidden by hand
CREATE TABLE ukalkulisanipdv (
    idpdv serial,
    iddok integer,
    obrisan integer,
    datum date,
    sfrkomitent varchar,
    ozndokumenta varchar,
    opis varchar,
    oznrj varchar,
    neoporezivo numeric,
    visaosnovica numeric,
    visapdv numeric,
    nizaosnovica numeric,
    nizapdv numeric,
    PRIMARY KEY (idpdv)
);
-- the place of a branch, printed with its units on the VAT summary per unit
ALTER TABLE ogranak ADD COLUMN IF NOT EXISTS mesto varchar;
-- the prices and sort code of a document's items that the sales and purchase analyses read
ALTER TABLE artikaldokument ADD COLUMN IF NOT EXISTS cena double precision DEFAULT 0,
    ADD COLUMN IF NOT EXISTS fakturnacena double precision DEFAULT 0, ADD COLUMN IF NOT EXISTS jm varchar,
    ADD COLUMN IF NOT EXISTS nabcena double precision DEFAULT 0, ADD COLUMN IF NOT EXISTS procrabata double precision DEFAULT 0,
    ADD COLUMN IF NOT EXISTS prodcena numeric(19,2) DEFAULT 0, ADD COLUMN IF NOT EXISTS sfrsort varchar;
-- a partner's named values (the sales on the terrain read its LOKACIJA)
CREATE TABLE komitentparameter (
    sfrkomitent varchar NOT NULL,
    idparameter varchar NOT NULL,
    value varchar,
    PRIMARY KEY (sfrkomitent, idparameter)
);

-- 010_prostoKnjigovodstvo: the schemes whose items a posting scheme adds after its own
CREATE TABLE shema_nadsheme (
    tipdok varchar NOT NULL,
    podtipdok varchar NOT NULL,
    tiprj varchar NOT NULL,
    ptiprj varchar NOT NULL,
    oznogranak varchar NOT NULL,
    oznrj varchar NOT NULL,
    nad_tipdok varchar NOT NULL,
    nad_podtipdok varchar NOT NULL,
    nad_tiprj varchar NOT NULL,
    nad_ptiprj varchar NOT NULL,
    nad_oznogranak varchar NOT NULL,
    nad_oznrj varchar NOT NULL,
    PRIMARY KEY (tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj, nad_tipdok, nad_podtipdok, nad_tiprj, nad_ptiprj, nad_oznogranak, nad_oznrj)
);

-- ==== 001_rs (consignment): the taxes of fiscal receipts' items, read by the settlement ====
CREATE TABLE pfrtaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    stopa double precision,
    oznvrstatg varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);

-- 004_analitike, stock documents and price changes: the tax rows of the stock
-- journal's items, and the journal columns their archiving writes
CREATE TABLE adtaksa (
    iddok integer NOT NULL,
    sfrproizvod varchar NOT NULL,
    rbroj integer NOT NULL,
    ozntargr varchar NOT NULL,
    oznvrstatg varchar,
    stopa double precision,
    opis varchar,
    PRIMARY KEY (iddok, sfrproizvod, rbroj, ozntargr)
);
ALTER TABLE artikaldokument ADD COLUMN IF NOT EXISTS bliziopis varchar, ADD COLUMN IF NOT EXISTS jm varchar,
    ADD COLUMN IF NOT EXISTS cena double precision, ADD COLUMN IF NOT EXISTS prodcena numeric(19,2),
    ADD COLUMN IF NOT EXISTS prosnabcena numeric(19,2), ADD COLUMN IF NOT EXISTS vrednost numeric(19,2),
    ADD COLUMN IF NOT EXISTS procrabata double precision;
ALTER TABLE antaksa ADD COLUMN IF NOT EXISTS oznvrstatg varchar, ADD COLUMN IF NOT EXISTS opis varchar;
-- where an article lies in a unit (shelf, level, pallet), read by the blank count sheet
CREATE TABLE lokacija (
    sfrproizvod varchar NOT NULL,
    oznrj varchar NOT NULL,
    oznogranak varchar NOT NULL,
    stalaza varchar,
    nivo varchar,
    paleta varchar,
    PRIMARY KEY (sfrproizvod, oznrj, oznogranak)
);
