final public class BitArray {

    public byte[] bits;
    private int size;

    public BitArray(int size) {
        // Rounds up to whole bytes, e.g. size 10 gives 2 bytes; bits past size in the last byte
        // stay unused.
        this.bits = new byte[(size / 8) + ((size % 8 > 0) ? 1 : 0)];
        this.size = size;
    }

    public final boolean get(int index) {
        // Indexes at or past size read as false instead of throwing; a negative index is not
        // caught here.
        if (index >= size) {
            return false;
        }
        int byteIndex = index / 8;
        int bitIndex = (index % 8);

        if (((bits[byteIndex] >> bitIndex) & 1) > 0) {
            return true;
        }
        return false;
    }

    public final void set(int index, boolean value) {
        if (index >= size) {
            return;
        }
        int byteIndex = index / 8;
        int bitIndex = (index % 8);

        if (value) {
            bits[byteIndex] |= 1 << bitIndex;
        } else {
            bits[byteIndex] &= ~(1 << bitIndex);
        }
    }

    public final void resize(int newSize) {
        byte[] newBits = new byte[(newSize / 8) + ((newSize % 8 > 0) ? 1 : 0)];
        // Only copy the bytes present in both the old and the new array
        int copyLength = Math.min(newBits.length, bits.length);
        for (int i = 0; i < copyLength; i++) {
            newBits[i] = bits[i];
        }
        // Bits past newSize in the last byte are cleared, so growing again reads them as false.
        if (newSize % 8 > 0) {
            newBits[newBits.length - 1] &= (1 << (newSize % 8)) - 1;
        }
        this.bits = newBits;
        this.size = newSize;
    }
}
