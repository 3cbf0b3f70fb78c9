// Stand-in for Restlet's Method: only the members this project calls (GET, POST, getName()).
package org.restlet.data;

/**
 * Only GET and POST exist here; Restlet has more, such as PUT.
 */
public enum Method {
    GET,
    POST;

    public String getName() {
        return name();
    }
}
