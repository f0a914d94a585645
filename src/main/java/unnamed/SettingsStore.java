/*
 * Keeps all settings and per-pack progress in one byte array, mirrored to record 1 of the SETTINGS
 * record store. Getters and setters read and write fields of that array in place, and nothing is
 * written to storage until save. load must run before any accessor: it builds defaults, then
 * either stores them as the first record or replaces the array with the stored one. Storage errors
 * are swallowed everywhere, leaving the in-memory data as it was.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * One 178-byte record: byte 0 is music and byte 1 is sound. From offset 2 come 8 slots of 22 bytes:
 * unlock, rank, 24-bit score, lives, complete flag, then five 24-bit high scores (2 + 8 * 22 =
 * 178).
 */
public final class SettingsStore {

	/**
	 * A flag is 0 only for exactly "OFF". A null soundSetting throws before either flag is set,
	 * leaving both at 0; a null musicSetting sets only the sound flag.
	 */
	public SettingsStore(String musicSetting, String soundSetting) {
		try {
			soundFlag = soundSetting.equals("OFF") ? 0 : 1;
			musicFlag = musicSetting.equals("OFF") ? 0 : 1;
		} catch (Exception ex) {
		}
	}

	/**
	 * For each slot it writes unlock 0, rank 255 (read back as -1), complete 0 and the default
	 * high-score table. Score and lives bytes keep whatever they held, which is 0 in a fresh
	 * array.
	 */
	public void encodeDefaults() {
		if (data == null) {
			data = new byte[178];
		}
		data[0] = (byte) musicFlag;
		data[1] = (byte) soundFlag;
		int ptr = 0;
		for (int i = 0; i < 8; i++) {
			data[2 + ptr] = (byte) 0;
			data[3 + ptr] = (byte) 255;
			data[8 + ptr] = (byte) 0;
			for (int j = 0; j < 5; j++) {
				writeInt24(data, 9 + ptr + 3 * j, DEFAULT_SCORES[j]);
			}
			ptr += 22;
		}
	}

	/**
	 * If the record store cannot be opened or read, the defaults stay in memory.
	 */
	public void load() {
		encodeDefaults();
		try {
			store = RecordStore.openRecordStore("SETTINGS", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, 178);
			} else {
				data = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public void save() {
		try {
			store = RecordStore.openRecordStore("SETTINGS", true);
			store.setRecord(1, data, 0, 178);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public boolean isMusicOn() {
		synchronized (data) {
			return data[0] == 1;
		}
	}

	public void setMusicOn(boolean musicOn) {
		synchronized (data) {
			data[0] = (byte) (musicOn ? 1 : 0);
		}
	}

	public boolean isSoundOn() {
		return data[1] == 1;
	}

	public void setSoundOn(boolean soundOn) {
		data[1] = (byte) (soundOn ? 1 : 0);
	}

	public int getLevelUnlock(int indexSlot) {
		return data[2 + indexSlot * 22];
	}

	/**
	 * Progress only ever rises: a lower or equal value is ignored.
	 */
	public void setLevelUnlock(int indexSlot, int unlockValue) {
		if (unlockValue > getLevelUnlock(indexSlot)) {
			data[2 + indexSlot * 22] = (byte) unlockValue;
		}
	}

	/**
	 * Bytes are signed, so the default 255 returns -1.
	 */
	public int getLevelRank(int indexSlot) {
		return data[3 + indexSlot * 22];
	}

	public void setLevelRank(int indexSlot, int rank) {
		data[3 + indexSlot * 22] = (byte) rank;
	}

	public int getLevelScore(int indexSlot) {
		return readInt24(data, 4 + 22 * indexSlot);
	}

	public void setLevelScore(int indexSlot, int score) {
		writeInt24(data, 4 + indexSlot * 22, score);
	}

	public int getLevelLives(int indexSlot) {
		return data[7 + indexSlot * 22];
	}

	public void setLevelLives(int indexSlot, int lives) {
		data[7 + indexSlot * 22] = (byte) lives;
	}

	public boolean isLevelComplete(int indexSlot) {
		return data[8 + indexSlot * 22] == 1;
	}

	public void markLevelComplete(int indexSlot) {
		data[8 + indexSlot * 22] = 1;
	}

	public int getHighScore(int indexSlot, int rankIndex) {
		return readInt24(data, 9 + indexSlot * 22 + rankIndex * 3);
	}

	/**
	 * The table is kept in descending order. Lower entries shift down by 3 bytes and the fifth
	 * drops off. Candidate 18000 against 30000, 20000, 15000, 7500, 3000 goes in at index 2,
	 * giving 30000, 20000, 18000, 15000, 7500. A score equal to an entry does not go in above it.
	 */
	public void insertHighScore(int indexSlot, int candidateScore) {
		for (int i = 0; i < 5; i++) {
			if (candidateScore > getHighScore(indexSlot, i)) {
				int startPtr = 9 + indexSlot * 22 + i * 3;
				System.arraycopy(data, startPtr, data, startPtr + 3, (4 - i) * 3);
				writeInt24(data, startPtr, candidateScore);
				break;
			}
		}
	}

	/**
	 * Reads big-endian and unsigned, from 0 to 16777215.
	 */
	private int readInt24(byte[] buf, int offset) {
		return ((buf[offset] & 0xff) << 16) | ((buf[offset + 1] & 0xff) << 8) | (buf[offset + 2] & 0xff);
	}

	/**
	 * Keeps only the low 24 bits, so 16777216 is stored as 0.
	 */
	private void writeInt24(byte[] buf, int offset, int value) {
		buf[offset++] = (byte) (255 & value >> 16);
		buf[offset++] = (byte) (255 & value >> 8);
		buf[offset] = (byte) (value & 0xff);
	}

	private static final int[] DEFAULT_SCORES = {30000, 20000, 15000, 7500, 3000};

	private RecordStore store;

	private byte[] data;

	private int musicFlag;

	private int soundFlag;
}
