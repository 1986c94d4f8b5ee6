package pb;

/**
 * Where the reader takes new firmware: the bank that is free, its flash address, the offset in the
 * firmware file that goes there, and the size of one flash block.
 */
public record Chunk(int bank, int address, int offset, int blockSize) {
}
