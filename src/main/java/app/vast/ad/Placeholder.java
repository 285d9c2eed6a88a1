package app.vast.ad;

/**
 * This class has no fields or methods and serves only as a type.
 */
public class Placeholder {}
