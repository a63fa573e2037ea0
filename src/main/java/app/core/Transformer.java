package app.core;

/**
 * Generic single-method mapping from an input value to a result.
 */
public interface Transformer<TInput, TResult, TException extends Throwable> {
  public TResult apply(TInput input);
}
