/*
 * Declares the four WFS 1.0.0 operations (capabilities, feature type description by type name,
 * feature retrieval by query parameter and transactions), each reporting failures as OGCException.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * WFS规范1.0.0版接口定义
 *
 * 
 */
public interface WFS100 extends WFS {

    public WFSCapabilities getCapabilities() throws OGCException;

    public FeatureType[] describeFeatureType(String typeName) throws OGCException;

    public FeatureCollection getFeature(WFSQueryParameter queryParameter) throws OGCException;

    public TransactionResponse transaction(TransactionParameter transactionParameter) throws OGCException;
}
