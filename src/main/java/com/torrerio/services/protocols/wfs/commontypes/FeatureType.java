package com.torrerio.services.protocols.wfs.commontypes;

/**
 * WFS 要素类型
 */
public class FeatureType {
}
