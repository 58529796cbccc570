// Stand-in for the IronSource mediation SDK: an HTTP request as seen by the request-target helper.
package http;

public interface HttpRequest {
    /** The path part of the request URL, e.g. "/a". */
    String path();

    /** The query part without '?', or null when the URL has none. */
    String query();
}
