package app.tracking.common;

/**
 * Generations of the MSA device-id SDK, which differ in how they are started and called back.
 */
public enum MsaVersion {
    V13_V21,
    V22_V25,
    V26_
}
