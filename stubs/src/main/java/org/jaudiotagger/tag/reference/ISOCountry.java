package org.jaudiotagger.tag.reference;

import java.util.Locale;

/**
 * Stand-in for the tag library's ISO 3166 country list: every country with its two letter code and
 * English name (the name the JDK gives, unless one is set here), in the order of the names.
 */
public final class ISOCountry
{
    /**
     * A country with its code and name.
     */
    public enum Country
    {
        AFGHANISTAN("AF"), ALAND_ISLANDS("AX"), ALBANIA("AL"), ALGERIA("DZ"), AMERICAN_SAMOA("AS"), ANDORRA("AD"),
        ANGOLA("AO"), ANGUILLA("AI"), ANTARCTICA("AQ"), ANTIGUA_BARBUDA("AG"), ARGENTINA("AR"), ARMENIA("AM"),
        ARUBA("AW"), AUSTRALIA("AU"), AUSTRIA("AT"), AZERBAIJAN("AZ"), BAHAMAS("BS"), BAHRAIN("BH"),
        BANGLADESH("BD"), BARBADOS("BB"), BELARUS("BY"), BELGIUM("BE"), BELIZE("BZ"), BENIN("BJ"), BERMUDA("BM"),
        BHUTAN("BT"), BOLIVIA("BO"), BOSNIA_HERZEGOVINA("BA"), BOTSWANA("BW"), BOUVET_ISLAND("BV"), BRAZIL("BR"),
        BRITISH_INDIAN_OCEAN_TERRITORY("IO"), BRITISH_VIRGIN_ISLANDS("VG"), BRUNEI("BN"), BULGARIA("BG"),
        BURKINA_FASO("BF"), BURUNDI("BI"), CAMBODIA("KH"), CAMEROON("CM"), CANADA("CA"), CAPE_VERDE("CV"),
        CARIBBEAN_NETHERLANDS("BQ"), CAYMAN_ISLANDS("KY"), CENTRAL_AFRICAN_REPUBLIC("CF"), CHAD("TD"), CHILE("CL"),
        CHINA("CN"), CHRISTMAS_ISLAND("CX"), COCOS_KEELING_ISLANDS("CC"), COLOMBIA("CO"), COMOROS("KM"),
        CONGO_BRAZZAVILLE("CG"), CONGO_KINSHASA("CD"), COOK_ISLANDS("CK"), COSTA_RICA("CR"), COTE_D_IVOIRE("CI"),
        CROATIA("HR"), CUBA("CU"), CURACAO("CW"), CYPRUS("CY"), CZECH_REPUBLIC("CZ", "Czech Republic"),
        DENMARK("DK"), DJIBOUTI("DJ"), DOMINICA("DM"), DOMINICAN_REPUBLIC("DO"), ECUADOR("EC"), EGYPT("EG"),
        EL_SALVADOR("SV"), EQUATORIAL_GUINEA("GQ"), ERITREA("ER"), ESTONIA("EE"), ESWATINI("SZ"), ETHIOPIA("ET"),
        FALKLAND_ISLANDS("FK"), FAROE_ISLANDS("FO"), FIJI("FJ"), FINLAND("FI"), FRANCE("FR"), FRENCH_GUIANA("GF"),
        FRENCH_POLYNESIA("PF"), FRENCH_SOUTHERN_TERRITORIES("TF"), GABON("GA"), GAMBIA("GM"), GEORGIA("GE"),
        GERMANY("DE"), GHANA("GH"), GIBRALTAR("GI"), GREECE("GR"), GREENLAND("GL"), GRENADA("GD"), GUADELOUPE("GP"),
        GUAM("GU"), GUATEMALA("GT"), GUERNSEY("GG"), GUINEA("GN"), GUINEA_BISSAU("GW"), GUYANA("GY"), HAITI("HT"),
        HEARD_MCDONALD_ISLANDS("HM"), HONDURAS("HN"), HONG_KONG("HK", "Hong Kong"), HUNGARY("HU"), ICELAND("IS"),
        INDIA("IN"), INDONESIA("ID"), IRAN("IR"), IRAQ("IQ"), IRELAND("IE"), ISLE_OF_MAN("IM"), ISRAEL("IL"),
        ITALY("IT"), JAMAICA("JM"), JAPAN("JP"), JERSEY("JE"), JORDAN("JO"), KAZAKHSTAN("KZ"), KENYA("KE"),
        KIRIBATI("KI"), KUWAIT("KW"), KYRGYZSTAN("KG"), LAOS("LA"), LATVIA("LV"), LEBANON("LB"), LESOTHO("LS"),
        LIBERIA("LR"), LIBYA("LY"), LIECHTENSTEIN("LI"), LITHUANIA("LT"), LUXEMBOURG("LU"), MACAO("MO", "Macao"),
        MADAGASCAR("MG"), MALAWI("MW"), MALAYSIA("MY"), MALDIVES("MV"), MALI("ML"), MALTA("MT"),
        MARSHALL_ISLANDS("MH"), MARTINIQUE("MQ"), MAURITANIA("MR"), MAURITIUS("MU"), MAYOTTE("YT"), MEXICO("MX"),
        MICRONESIA("FM"), MOLDOVA("MD"), MONACO("MC"), MONGOLIA("MN"), MONTENEGRO("ME"), MONTSERRAT("MS"),
        MOROCCO("MA"), MOZAMBIQUE("MZ"), MYANMAR_BURMA("MM"), NAMIBIA("NA"), NAURU("NR"), NEPAL("NP"),
        NETHERLANDS("NL"), NEW_CALEDONIA("NC"), NEW_ZEALAND("NZ"), NICARAGUA("NI"), NIGER("NE"), NIGERIA("NG"),
        NIUE("NU"), NORFOLK_ISLAND("NF"), KOREA_NORTH("KP"), NORTH_MACEDONIA("MK"), NORTHERN_MARIANA_ISLANDS("MP"),
        NORWAY("NO"), OMAN("OM"), PAKISTAN("PK"), PALAU("PW"), PALESTINIAN_TERRITORIES("PS"), PANAMA("PA"),
        PAPUA_NEW_GUINEA("PG"), PARAGUAY("PY"), PERU("PE"), PHILIPPINES("PH"), PITCAIRN_ISLANDS("PN"), POLAND("PL"),
        PORTUGAL("PT"), PUERTO_RICO("PR"), QATAR("QA"), REUNION("RE"), ROMANIA("RO"), RUSSIA("RU"), RWANDA("RW"),
        SAMOA("WS"), SAN_MARINO("SM"), SAO_TOME_PRINCIPE("ST"), SAUDI_ARABIA("SA"), SENEGAL("SN"), SERBIA("RS"),
        SEYCHELLES("SC"), SIERRA_LEONE("SL"), SINGAPORE("SG"), SINT_MAARTEN("SX"), SLOVAKIA("SK"), SLOVENIA("SI"),
        SOLOMON_ISLANDS("SB"), SOMALIA("SO"), SOUTH_AFRICA("ZA"), SOUTH_GEORGIA_SOUTH_SANDWICH_ISLANDS("GS"),
        KOREA_SOUTH("KR"), SOUTH_SUDAN("SS"), SPAIN("ES"), SRI_LANKA("LK"), ST_BARTHELEMY("BL"), ST_HELENA("SH"),
        ST_KITTS_NEVIS("KN"), ST_LUCIA("LC"), ST_MARTIN("MF"), ST_PIERRE_MIQUELON("PM"), ST_VINCENT_GRENADINES("VC"),
        SUDAN("SD"), SURINAME("SR"), SVALBARD_JAN_MAYEN("SJ"), SWEDEN("SE"), SWITZERLAND("CH"), SYRIA("SY"),
        TAIWAN("TW"), TAJIKISTAN("TJ"), TANZANIA("TZ"), THAILAND("TH"), TIMOR_LESTE("TL"), TOGO("TG"), TOKELAU("TK"),
        TONGA("TO"), TRINIDAD_TOBAGO("TT"), TUNISIA("TN"), TURKEY("TR"), TURKMENISTAN("TM"),
        TURKS_CAICOS_ISLANDS("TC"), TUVALU("TV"), U_S_OUTLYING_ISLANDS("UM"), U_S_VIRGIN_ISLANDS("VI"), UGANDA("UG"),
        UKRAINE("UA"), UNITED_ARAB_EMIRATES("AE"), UNITED_KINGDOM("GB"), UNITED_STATES("US"), URUGUAY("UY"),
        UZBEKISTAN("UZ"), VANUATU("VU"), VATICAN_CITY("VA"), VENEZUELA("VE"), VIETNAM("VN"), WALLIS_FUTUNA("WF"),
        WESTERN_SAHARA("EH"), YEMEN("YE"), ZAMBIA("ZM"), ZIMBABWE("ZW");

        private final String code;
        private final String description;

        Country(String code)
        {
            // The name comes from the JDK's locale data, so it can vary with the JDK in use. It
            // need not match the fixed English name the library gives each country, and lookups by
            // description depend on it.
            this(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }

        Country(String code, String description)
        {
            this.code = code;
            this.description = description;
        }

        /**
         * @return the two letter code, such as "GB"
         */
        public String getCode()
        {
            return code;
        }

        /**
         * @return the English name, such as "United Kingdom"
         */
        public String getDescription()
        {
            return description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    private ISOCountry()
    {
    }

    /**
     * @return the country with the code (any case), or null
     */
    public static Country getCountryByCode(String code)
    {
        for (Country c : Country.values())
        {
            if (c.code.equalsIgnoreCase(code))
            {
                return c;
            }
        }
        return null;
    }

    /**
     * @return the country with the English name (any case), or null
     */
    public static Country getCountryByDescription(String description)
    {
        for (Country c : Country.values())
        {
            if (c.description.equalsIgnoreCase(description))
            {
                return c;
            }
        }
        return null;
    }
}
