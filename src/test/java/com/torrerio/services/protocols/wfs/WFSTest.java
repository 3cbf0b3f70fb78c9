/*
 * Checks that callers can implement the WFS 1.0.0 and 2.0 service types. Dynamic proxies stand in
 * for each version and must pass getFeature results through unchanged. An anonymous WFS100 shows
 * that its four operations are all a caller has to write.
 */
package com.torrerio.services.protocols.wfs;

import static org.junit.Assert.assertSame;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSQueryParameter;
import com.torrerio.services.protocols.wfs.v_2_0.WFS20;

import java.lang.reflect.Proxy;

import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;

import org.junit.Test;

public class WFSTest {
    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> contract, Object feature) {
        // The handler answers only methods named getFeature and returns null for every other
        // method, including hashCode, so calling a primitive-returning method on the proxy throws
        // NullPointerException.
        return (T) Proxy.newProxyInstance(contract.getClassLoader(), new Class<?>[] { contract },
                (proxy, method, args) -> method.getName().equals("getFeature") ? feature : null);
    }

    @Test
    public void callersImplementBothVersions() throws OGCException {
        FeatureCollection collection = new FeatureCollection();
        // Assigning the WFS100 proxy to WFS shows that WFS100 is a WFS; the cast back selects
        // WFS100's getFeature signature.
        WFS wfs = service(WFS100.class, collection);
        assertSame(collection, ((WFS100) wfs).getFeature(new WFSQueryParameter()));
        FeatureCollectionType collectionType = new FeatureCollectionType();
        WFS20 wfs20 = service(WFS20.class, collectionType);
        assertSame(collectionType, wfs20.getFeature(new GetFeatureType()));
        // This compiles only while WFS100 declares no other abstract method, so adding one will
        // break this test.
        new WFS100() {
            public WFSCapabilities getCapabilities() {
                return new WFSCapabilities();
            }

            public FeatureType[] describeFeatureType(String typeName) {
                return new FeatureType[] { new FeatureType() };
            }

            public FeatureCollection getFeature(WFSQueryParameter queryParameter) {
                return collection;
            }

            public TransactionResponse transaction(TransactionParameter transactionParameter) {
                return new TransactionResponse();
            }
        };
    }
}
