package com.bravaza.musicschema;

import java.math.BigInteger;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Part of the stand-in release schema: ws/2 documents give lengths in milliseconds, while the
 * schema classes hold whole seconds. Reading truncates, so 215999 ms becomes 215 s.
 */
class SecondsAdapter extends XmlAdapter<BigInteger, BigInteger>
{
    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);

    @Override
    public BigInteger unmarshal(BigInteger millis)
    {
        return millis == null ? null : millis.divide(THOUSAND);
    }

    @Override
    public BigInteger marshal(BigInteger seconds)
    {
        return seconds == null ? null : seconds.multiply(THOUSAND);
    }
}
