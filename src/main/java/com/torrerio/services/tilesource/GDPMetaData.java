/*
 * Image tile metadata that also carries the first level's scale denominator.
 */
package com.torrerio.services.tilesource;

/**
 * 瓦片包元数据，带首级比例尺分母
 */
public class GDPMetaData extends ImageMetaData {
    public double firstScaleDenominator;
}
