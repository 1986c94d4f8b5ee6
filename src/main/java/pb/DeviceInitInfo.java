package pb;

/**
 * What the reader reports for an upgrade: the size of the region it takes at once.
 */
public record DeviceInitInfo(int size) {
}
