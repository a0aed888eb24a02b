-- Tables of the content database. Load into the schema of your choice (see README):
-- the statements of the access.properties bundles name every table as {999}.TABLE.

-- Packages
CREATE TABLE TST_PKG (
    PKG_NO      VARCHAR NOT NULL,
    PKG_STA     INTEGER,
    PKG_DES     VARCHAR,
    DEL_DTE_ERL DATE,
    DEL_DTE_LTS DATE,
    PGM_NAM     VARCHAR,
    PKG_FUN_COD VARCHAR,
    PKG_VER     INTEGER,
    MAX_ITM_SIZ INTEGER,
    PNT_PKG_NO  VARCHAR,
    USR_ID      VARCHAR,
    USR_DEP     VARCHAR,
    SCR_COD     VARCHAR,
    TUN_ID      VARCHAR,
    ACD_DTA_FLG VARCHAR,
    MST_DEL_FLG VARCHAR,
    SCR_MDL     VARCHAR,
    IPK_FLG     VARCHAR
);

-- Components: content, sizes and the CRC32 of what is stored
CREATE TABLE TST_CMP (
    PKG_NO      VARCHAR NOT NULL,
    CMP_ID      VARCHAR NOT NULL,
    CMP_SEG     INTEGER,
    CMP_SIZ_CMP INTEGER,
    CMP_SIZ_ORG INTEGER,
    CMP_DTA     BYTEA,
    CMP_BLK     BIGINT,
    CMP_CHK     BIGINT,
    CMP_SIZ_ENC INTEGER
);

-- Parent/child relations between the components of a package
CREATE TABLE TST_REL (
    PKG_NO     VARCHAR NOT NULL,
    CMP_ID     VARCHAR NOT NULL,
    PNT_CMP_ID VARCHAR NOT NULL
);

-- Encryption key of a package, or CLEAR
CREATE TABLE TST_KEY (
    PKG_NO  VARCHAR NOT NULL,
    REG_KEY BYTEA
);

-- Blocking forms of a package and their elements
CREATE TABLE TST_FRM (
    FRM_FLG VARCHAR,
    PKG_NO  VARCHAR NOT NULL,
    PGM_NAM VARCHAR,
    TST_NAM VARCHAR,
    FRM_ELM VARCHAR,
    FRM_NAM VARCHAR,
    USR_ID  VARCHAR
);

-- Sites a package is released to; 99999 marks a package not released yet
CREATE TABLE PKG_SIT (
    PKG_NO VARCHAR NOT NULL,
    SIT_ID VARCHAR NOT NULL
);

-- Item types of ComponentID (item parents and item children); other children are test-level
CREATE TABLE ITM_TYP (
    TYP_COD VARCHAR NOT NULL
);
INSERT INTO ITM_TYP (TYP_COD) VALUES
    ('CTL'), ('DIR'), ('GIS'), ('HLP'), ('MSG'), ('COL'), ('ETC'), ('RTC'), ('REV'), ('DLG'),
    ('000'), ('BMP'), ('DXX'), ('GXX'), ('SXX'), ('FMT'), ('TTS'), ('GIF'), ('MP3'), ('RTN'), ('REF'), ('RSP'),
    ('SST'), ('STE'), ('TOP'), ('JPG'), ('WAV'), ('AXX'), ('VXX'), ('IXX'), ('TIF'), ('EPS'), ('PDF'), ('OGG'),
    ('AUX');

-- Production: PINs and TUNs (CMP_TYP) with the TUN a PIN belongs to, the program and a description
CREATE TABLE PRD_CMP (
    CMP_COD VARCHAR NOT NULL,
    CMP_TYP VARCHAR NOT NULL,
    PNT_COD VARCHAR,
    PGM_COD VARCHAR,
    CMP_DES VARCHAR
);

-- Production: accession numbers of a PIN
CREATE TABLE PRD_ACC (
    PIN_ID  VARCHAR NOT NULL,
    ACC_NUM VARCHAR NOT NULL
);

-- Production: block codes of an accession number for a TUN; the code is the second character
CREATE TABLE PRD_BLK (
    TUN_ID  VARCHAR NOT NULL,
    ACC_NUM VARCHAR NOT NULL,
    BLK_COD VARCHAR NOT NULL
);

-- Blocks of components, optionally for a PIN ('*' for every PIN), between a start and an end
CREATE TABLE BLOCKING (
    PKG_NO  VARCHAR NOT NULL,
    CMP_ID  VARCHAR NOT NULL,
    BLK_STR TIMESTAMP,
    BLK_END TIMESTAMP,
    PIN_ID  VARCHAR,
    BLK_COD VARCHAR NOT NULL,
    BLK_PCT DOUBLE PRECISION
);
