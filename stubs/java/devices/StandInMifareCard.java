// Device stand-in (no NFC hardware here): a Mifare Classic 1K card lying on the phone's reader.
// It holds 16 sectors of 4 blocks with a key B per sector and answers the reader's commands as
// the card does (authenticate with key B 0x61, read 0x30, write 0xA0), so the app's own
// MifareClassic code reads and writes it through a real android.nfc.Tag.
package devices;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import java.util.Arrays;

public final class StandInMifareCard implements INfcTag {
    public final byte[] uid;
    /** 64 blocks of 16 bytes; block 3 of each sector is its trailer. */
    public final byte[][] blocks = new byte[64][16];
    private final byte[][] keysB = new byte[16][];
    private int authenticatedSector = -1;
    private boolean present = true;

    public StandInMifareCard(byte[] uid) {
        this.uid = uid.clone();
    }

    /** Puts a sector's key B and its three data blocks (48 bytes, shorter is zero-filled). */
    public StandInMifareCard sector(int sector, byte[] keyB, byte[] data) {
        keysB[sector] = keyB.clone();
        byte[] d = Arrays.copyOf(data, 48);
        for (int b = 0; b < 3; b++) blocks[sector * 4 + b] = Arrays.copyOfRange(d, b * 16, b * 16 + 16);
        return this;
    }

    /** The card as the reader sees it (NfcA with the 1K Mifare SAK, and MifareClassic). */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {0x44, 0x00});
        return new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
            new Bundle[] {nfcA, nfcA}, 1, 1L, this);
    }

    /** Takes the card off the reader. */
    public void remove() {
        present = false;
    }

    private static TransceiveResult fail() {
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        if (!present) return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        int cmd = data[0] & 0xFF;
        int block = data.length > 1 ? data[1] & 0xFF : -1;
        if (block < 0 || block >= blocks.length) return fail();
        int sector = block / 4;
        switch (cmd) {
            case 0x60: // key A is not known to the app's cards
                authenticatedSector = -1;
                return fail();
            case 0x61: { // key B: cmd, block, 4 uid bytes, 6 key bytes
                byte[] key = Arrays.copyOfRange(data, data.length - 6, data.length);
                boolean ok = keysB[sector] != null && Arrays.equals(keysB[sector], key);
                authenticatedSector = ok ? sector : -1;
                return ok ? new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]) : fail();
            }
            case 0x30:
                if (authenticatedSector != sector) return fail();
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[block].clone());
            case 0xA0:
                if (authenticatedSector != sector || block % 4 == 3 || data.length != 18) return fail();
                blocks[block] = Arrays.copyOfRange(data, 2, 18);
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
            default:
                return fail();
        }
    }

    @Override public int connect(int handle, int technology) { return present ? 0 : -5; }
    @Override public int reconnect(int handle) { return connect(handle, 0); }
    @Override public int[] getTechList(int handle) { return new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}; }
    @Override public boolean isNdef(int handle) { return false; }
    @Override public boolean isPresent(int handle) { return present; }
    @Override public NdefMessage ndefRead(int handle) { return null; }
    @Override public int ndefWrite(int handle, NdefMessage msg) { return -1; }
    @Override public int ndefMakeReadOnly(int handle) { return -1; }
    @Override public boolean ndefIsWritable(int handle) { return false; }
    @Override public int formatNdef(int handle, byte[] key) { return -1; }
    @Override public Tag rediscover(int handle) { return tag(); }
    @Override public int setTimeout(int technology, int timeout) { return 0; }
    @Override public int getTimeout(int technology) { return 1000; }
    @Override public void resetTimeouts() { }
    @Override public boolean canMakeReadOnly(int ndefType) { return false; }
    @Override public int getMaxTransceiveLength(int technology) { return 253; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
    @Override public IBinder asBinder() { return null; }
}
