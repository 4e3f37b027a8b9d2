/*
 * A single-method predicate that decides from a tag string whether it is accepted.
 */
package analytics.collect;

public interface EventFilter {

    boolean accept(String tag);
}
