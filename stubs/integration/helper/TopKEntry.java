// Stand-in for the IronSource mediation SDK: an entry of the top-K shingle queue. The queue head is the entry with the lowest
// frequency, then the lowest hash; two entries are equal when both of those match.
package integration.helper;

public final class TopKEntry implements Comparable<TopKEntry> {
    public final long hash;
    public final String text;
    public final int frequency;

    public TopKEntry(long hash, String text, int frequency) {
        this.hash = hash;
        this.text = text;
        this.frequency = frequency;
    }

    @Override
    public int compareTo(TopKEntry other) {
        int byFrequency = Integer.compare(frequency, other.frequency);
        return byFrequency != 0 ? byFrequency : Long.compare(hash, other.hash);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TopKEntry && compareTo((TopKEntry) o) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(hash) + frequency;
    }

    @Override
    public String toString() {
        return text + " (" + frequency + ", " + hash + ")";
    }
}
