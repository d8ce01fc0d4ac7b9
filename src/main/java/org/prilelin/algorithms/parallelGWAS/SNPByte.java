/*
 * Packs four small SNP values into one byte, two bits per slot, with slot i at bit 2*i. set and
 * get mask and shift one slot, and same looks up the whole byte in a precomputed table.
 * materialize turns the slots into rows of a marginal and a hinge column, stopping at the first
 * slot that holds INVALID_SNP.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ListIterator;

import org.prilelin.debug.Debugger;

public class SNPByte
{
  
  // Useful constants.
  final static byte      INVALID_BYTE               = -1;
  /**
   * vet_value accepts only 0, 1 and 2, so set never writes this value; it appears only through a
   * raw byte.
   */
  final static byte      INVALID_SNP                = 0x3;
  final static byte[]    MASK_FOR_GET               = {
      3,
      12,
      48,
      -64                                            };
  final static byte[]    MASK_FOR_SET               = {
      -4,
      -13,
      -49,
      63                                             };
  /**
   * Slot i is shifted by 2*i bits, so each slot spans two bits.
   */
  final static int[]     NUM_SHIFTS_FOR_GET_OR_SET  = {
      0,
      2,
      4,
      6                                              };
  final static int       NUM_SHIFTS_FOR_SNP_INDEX   = 2;
  final static int       MASK_FOR_SNP_INDEX         = 0x3;
  final static byte      SINGLETON_MASK             = -4;
  static final byte[]    ALL_SAME_TABLE;
  static
  {
    ALL_SAME_TABLE = new byte[256];
    ALL_SAME_TABLE[0] = 1;   // 00000000
    ALL_SAME_TABLE[0x55] = 1; // 01010101
    ALL_SAME_TABLE[0xAA] = 1; // 10101010
    ALL_SAME_TABLE[0xC0] = 1; // 11000000
    ALL_SAME_TABLE[0xD5] = 1; // 11010101
    ALL_SAME_TABLE[0xEA] = 1; // 11101010
    ALL_SAME_TABLE[0xF0] = 1; // 11110000
    ALL_SAME_TABLE[0xF5] = 1; // 11110101
    ALL_SAME_TABLE[0xFA] = 1; // 11111010
    ALL_SAME_TABLE[0xFC] = 1; // 11111100
    ALL_SAME_TABLE[0xFD] = 1; // 11111101
    ALL_SAME_TABLE[0xFE] = 1; // 11111110
  }
  
  /**
   * The default constructor sets every bit, so each slot reads 3, equal to INVALID_SNP, and
   * materialize writes no rows.
   */
  byte                   value;
  /**
   * Subtracted from each slot value to form hinge values; it stays 0 unless the three-argument
   * constructor sets it.
   */
  byte                   marginal_hinge;
  
  public SNPByte()
  {
    value = INVALID_BYTE;
  }
  
  public SNPByte(byte value)
  {
    this.value = value;
  }
  
  public SNPByte(byte value, byte marginal_hinge)
  {
    this.value = value;
    this.marginal_hinge = marginal_hinge;
  }
  
  private void vet_index(int index)
  {
    // Indices must be 0 to 3; the check runs only when assertions are enabled.
    assert (index >> NUM_SHIFTS_FOR_SNP_INDEX) == 0;
  }
  
  private void vet_value(byte new_value)
  {
    assert (new_value == 0) || (1 == new_value) || (2 == new_value);
  }
  
  public void set(int index, byte new_value)
  {
    vet_index(index);
    vet_value(new_value);
    // Clears the slot's two bits, then ORs in the new value; e.g. set(1, 2) ORs 2 << 2 = 8 into
    // bits 2 and 3.
    value =
        (byte) ((new_value << NUM_SHIFTS_FOR_GET_OR_SET[index]) | (value & MASK_FOR_SET[index]));
  }
  
  public byte get(int index)
  {
    vet_index(index);
    // Masking with 0xFF before the shift keeps slot 3 from being sign-extended.
    return (byte) ((value & MASK_FOR_GET[index] & 0xFF) >> NUM_SHIFTS_FOR_GET_OR_SET[index]);
  }
  
  public boolean same()
  {
    // The table is indexed by the unsigned value of the byte.
    if (ALL_SAME_TABLE[value & 0xFF] == 1)
    {
      return true;
    }
    return false;
  }
  
  public boolean equal(SNPByte other)
  {
    // Compares all four slots, and any bit pattern beyond them, in one byte comparison.
    if (other.value == value)
    {
      return true;
    }
    return false;
  }
  
  public void print()
  {
    String s = "";
    for (int i = 0; i < 4; i++)
    {
      s += get(i) + " ";
    }
    Debugger.log(s, false);
  }
  

  /**
   * Writes one row of each column in place per valid slot, in slot order. It stops at the first
   * unused slot, so padding slots write no rows.
   */
  public <T extends Number> void materialize(ListIterator<T> marginal_column, ListIterator<T> hinge_column)
  {
    for (int snp = 0; snp < 4; snp++)
    {
      Byte value = get(snp);
      
      // Invalid SNP.
      if (INVALID_SNP == value)
      {
        return;
      }
      
      // next must find an element, because set replaces the element next returned; the columns
      // must already be filled to size.
      marginal_column.next();
      marginal_column.set((T) Double.valueOf(value));
      
      // Example: value 2 with marginal_hinge 1 gives 1, while value 1 with marginal_hinge 1 gives
      // 0.
      Byte hinge_val = (byte) ((value > marginal_hinge) ? (value - marginal_hinge) : 0);
      hinge_column.next();
      hinge_column.set((T) Double.valueOf(hinge_val));
    }
  }
}
