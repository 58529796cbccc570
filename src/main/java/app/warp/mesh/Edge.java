package app.warp.mesh;

public class Edge {
    public TouchPoint start, end;

    public Edge(TouchPoint start, TouchPoint end) {
        this.start = start;
        this.end = end;
    }

    // Undirected: equal when both endpoints match in either order
    @Override
    public boolean equals(Object obj) {
        // obj must be a non-null Edge. Any other argument throws on the cast or on the field
        // access.
        Edge other = (Edge) obj;
        return (other.start.equals(start) || other.start.equals(end)) && (other.end.equals(start) || other.end.equals(end));
    }
}
