package app.encoding;

/**
 * The record ErrorCodeEncoder writes (field errorCode).
 */
final class ErrorCodeInfo {
}
