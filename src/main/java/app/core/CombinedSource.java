package app.core;

/**
 * Joins ValueProvider and ValuePersister into one type and adds no members.
 */
public interface CombinedSource extends ValueProvider, ValuePersister {

}
