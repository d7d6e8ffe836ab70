/*
 * Four quoting options as plain constants with no fields or behaviour.
 */
package csv.format;

public enum QuoteMode {
    EMPTY_SEPARATORS,
    EMPTY_QUOTES,
    BOTH,
    NEITHER
}
