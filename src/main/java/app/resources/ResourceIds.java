/*
 * Holds fixed integer tables in which each ATTRS_n array lists int values in a set order, and each
 * ATTRS_n_INDEX_i constant equals i, the position in ATTRS_n that it names. A caller picks an
 * array and reads entries from it through these constants, so an index constant has meaning only
 * together with the array whose number it carries. Every member is a static field set at class
 * initialisation, and there are no methods. Constants for different arrays are interleaved in the
 * file rather than grouped, so members are best found by name, not by where they sit.
 */
package app.resources;

/**
 * Styleable attribute arrays ({@code ATTRS_n}) and the indexes into them
 * ({@code ATTRS_n_INDEX_i}).
 */
public final class ResourceIds {
  /**
   * Each index constant is a compile-time constant, so javac copies its value into every class
   * that uses it; a change made here reaches a caller only after that caller is recompiled too.
   * This one selects ATTRS_4[10], which holds 2130968680.
   */
  public static final int ATTRS_4_INDEX_10 = 10;
  /**
   * ATTRS_10 has 42 entries, so its valid indexes run from 0 to 41. Position 3 holds 16842923,
   * while the same number in another name, ATTRS_58_INDEX_3, reads a different array and yields
   * 2130968962.
   */
  public static final int ATTRS_10_INDEX_3 = 3;
  /**
   * ATTRS_19 has two entries. Position 0 holds 2130968695, which is also the only entry of
   * ATTRS_21, but that array is read through ATTRS_21_INDEX_0 and not through this constant.
   */
  public static final int ATTRS_19_INDEX_0 = 0;
  /**
   * ATTRS_31 has 24 entries, valid indexes 0 to 23. Position 12 holds 2130969243.
   */
  public static final int ATTRS_31_INDEX_12 = 12;
  /**
   * ATTRS_37 has 11 entries, indexes 0 to 10. Position 7 holds 2130968786.
   */
  public static final int ATTRS_37_INDEX_7 = 7;
  /**
   * ATTRS_58 has ten entries, indexes 0 to 9. Position 2 holds 2130968961.
   */
  public static final int ATTRS_58_INDEX_2 = 2;
  /**
   * ATTRS_67 has 27 entries, indexes 0 to 26. Position 10 holds 2130969867.
   */
  public static final int ATTRS_67_INDEX_10 = 10;
  /**
   * ATTRS_69 has 75 entries, so its indexes run from 0 to 74. Position 32 holds 2130969067.
   */
  public static final int ATTRS_69_INDEX_32 = 32;
  public static final int ATTRS_4_INDEX_11 = 11;
  public static final int ATTRS_10_INDEX_4 = 4;
  public static final int ATTRS_19_INDEX_1 = 1;
  public static final int ATTRS_31_INDEX_13 = 13;
  public static final int ATTRS_37_INDEX_8 = 8;
  public static final int ATTRS_58_INDEX_3 = 3;
  public static final int ATTRS_67_INDEX_11 = 11;
  public static final int ATTRS_69_INDEX_33 = 33;
  public static final int ATTRS_4_INDEX_12 = 12;
  public static final int ATTRS_10_INDEX_5 = 5;
  public static final int ATTRS_31_INDEX_14 = 14;
  public static final int ATTRS_37_INDEX_9 = 9;
  public static final int ATTRS_58_INDEX_4 = 4;
  public static final int ATTRS_67_INDEX_12 = 12;
  public static final int ATTRS_69_INDEX_34 = 34;
  public static final int ATTRS_4_INDEX_13 = 13;
  public static final int ATTRS_10_INDEX_6 = 6;
  /**
   * ATTRS_20 has 17 entries, indexes 0 to 16. Position 0 holds 16842766, which also opens
   * ATTRS_32, ATTRS_33, ATTRS_61 and ATTRS_69.
   */
  public static final int ATTRS_20_INDEX_0 = 0;
  public static final int ATTRS_31_INDEX_15 = 15;
  public static final int ATTRS_37_INDEX_10 = 10;
  public static final int ATTRS_58_INDEX_5 = 5;
  public static final int ATTRS_67_INDEX_13 = 13;
  public static final int ATTRS_69_INDEX_35 = 35;
  public static final int ATTRS_4_INDEX_14 = 14;
  public static final int ATTRS_10_INDEX_7 = 7;
  public static final int ATTRS_20_INDEX_1 = 1;
  public static final int ATTRS_31_INDEX_16 = 16;
  public static final int ATTRS_58_INDEX_6 = 6;
  public static final int ATTRS_67_INDEX_14 = 14;
  public static final int ATTRS_69_INDEX_36 = 36;
  public static final int ATTRS_4_INDEX_15 = 15;
  public static final int ATTRS_10_INDEX_8 = 8;
  public static final int ATTRS_20_INDEX_2 = 2;
  public static final int ATTRS_31_INDEX_17 = 17;
  public static final int ATTRS_58_INDEX_7 = 7;
  public static final int ATTRS_67_INDEX_15 = 15;
  public static final int ATTRS_69_INDEX_37 = 37;
  public static final int ATTRS_4_INDEX_16 = 16;
  public static final int ATTRS_10_INDEX_9 = 9;
  public static final int ATTRS_20_INDEX_3 = 3;
  public static final int ATTRS_31_INDEX_18 = 18;
  /**
   * ATTRS_39 has five entries. Position 0 holds 2130969018, and the next position holds
   * 2130969020, so the values are not consecutive.
   */
  public static final int ATTRS_39_INDEX_0 = 0;
  public static final int ATTRS_58_INDEX_8 = 8;
  public static final int ATTRS_67_INDEX_16 = 16;
  public static final int ATTRS_69_INDEX_38 = 38;
  public static final int ATTRS_4_INDEX_17 = 17;
  public static final int ATTRS_10_INDEX_10 = 10;
  public static final int ATTRS_20_INDEX_4 = 4;
  public static final int ATTRS_31_INDEX_19 = 19;
  public static final int ATTRS_39_INDEX_1 = 1;
  public static final int ATTRS_58_INDEX_9 = 9;
  public static final int ATTRS_67_INDEX_17 = 17;
  public static final int ATTRS_69_INDEX_39 = 39;
  public static final int ATTRS_4_INDEX_18 = 18;
  public static final int ATTRS_10_INDEX_11 = 11;
  public static final int ATTRS_20_INDEX_5 = 5;
  public static final int ATTRS_31_INDEX_21 = 21;
  public static final int ATTRS_39_INDEX_2 = 2;
  public static final int ATTRS_67_INDEX_18 = 18;
  public static final int ATTRS_69_INDEX_40 = 40;
  public static final int ATTRS_4_INDEX_19 = 19;
  public static final int ATTRS_10_INDEX_12 = 12;
  public static final int ATTRS_20_INDEX_6 = 6;
  public static final int ATTRS_31_INDEX_22 = 22;
  public static final int ATTRS_39_INDEX_3 = 3;
  /**
   * ATTRS_59 has 11 entries. Positions 0 to 6 hold the consecutive run 2130968946 to 2130968952,
   * and position 7 jumps to 2130969718.
   */
  public static final int ATTRS_59_INDEX_0 = 0;
  public static final int ATTRS_67_INDEX_19 = 19;
  public static final int ATTRS_69_INDEX_41 = 41;
  public static final int ATTRS_4_INDEX_20 = 20;
  public static final int ATTRS_10_INDEX_13 = 13;
  public static final int ATTRS_20_INDEX_7 = 7;
  public static final int ATTRS_31_INDEX_23 = 23;
  public static final int ATTRS_59_INDEX_1 = 1;
  public static final int ATTRS_67_INDEX_20 = 20;
  public static final int ATTRS_69_INDEX_42 = 42;
  public static final int ATTRS_4_INDEX_21 = 21;
  public static final int ATTRS_10_INDEX_14 = 14;
  public static final int ATTRS_20_INDEX_8 = 8;
  /**
   * ATTRS_40 has two entries, 2130968748 and 2130970073. Both also appear in ATTRS_37, at
   * positions 5 and 10, so the same value sits at different indexes in different arrays.
   */
  public static final int ATTRS_40_INDEX_0 = 0;
  public static final int ATTRS_59_INDEX_2 = 2;
  public static final int ATTRS_67_INDEX_21 = 21;
  public static final int ATTRS_69_INDEX_43 = 43;
  public static final int ATTRS_4_INDEX_22 = 22;
  public static final int ATTRS_10_INDEX_15 = 15;
  public static final int ATTRS_20_INDEX_9 = 9;
  /**
   * ATTRS_32 has six entries, indexes 0 to 5. Its entries at positions 0, 1 and 3 equal those at
   * the same positions of ATTRS_33, but positions 2, 4 and 5 differ.
   */
  public static final int ATTRS_32_INDEX_0 = 0;
  public static final int ATTRS_40_INDEX_1 = 1;
  public static final int ATTRS_59_INDEX_3 = 3;
  /**
   * Position 22 of ATTRS_67 holds 2130969880 and not 2130969857 + 22 = 2130969879, because the
   * array skips a value after position 21. An entry therefore has to be read from the array and
   * cannot be worked out from its first value plus the index.
   */
  public static final int ATTRS_67_INDEX_22 = 22;
  public static final int ATTRS_69_INDEX_44 = 44;
  public static final int ATTRS_4_INDEX_23 = 23;
  public static final int ATTRS_10_INDEX_16 = 16;
  public static final int ATTRS_20_INDEX_10 = 10;
  public static final int ATTRS_32_INDEX_1 = 1;
  public static final int ATTRS_59_INDEX_4 = 4;
  public static final int ATTRS_67_INDEX_23 = 23;
  public static final int ATTRS_69_INDEX_45 = 45;
  public static final int ATTRS_4_INDEX_24 = 24;
  public static final int ATTRS_10_INDEX_17 = 17;
  public static final int ATTRS_20_INDEX_11 = 11;
  public static final int ATTRS_32_INDEX_2 = 2;
  /**
   * ATTRS_41 has two entries, 2130969718 and 2130969729. That same pair sits at positions 37 and
   * 38 of ATTRS_10 and at positions 63 and 64 of ATTRS_69.
   */
  public static final int ATTRS_41_INDEX_0 = 0;
  public static final int ATTRS_59_INDEX_5 = 5;
  public static final int ATTRS_67_INDEX_24 = 24;
  public static final int ATTRS_69_INDEX_46 = 46;
  public static final int ATTRS_4_INDEX_25 = 25;
  public static final int ATTRS_10_INDEX_18 = 18;
  public static final int ATTRS_20_INDEX_12 = 12;
  public static final int ATTRS_32_INDEX_3 = 3;
  public static final int ATTRS_41_INDEX_1 = 1;
  public static final int ATTRS_59_INDEX_6 = 6;
  public static final int ATTRS_67_INDEX_25 = 25;
  public static final int ATTRS_69_INDEX_47 = 47;
  public static final int ATTRS_4_INDEX_26 = 26;
  public static final int ATTRS_10_INDEX_19 = 19;
  /**
   * Position 15 of ATTRS_20 holds 2130969748. Position 16, named by the next ATTRS_20 constant,
   * holds the array's last value, 2130970071.
   */
  public static final int ATTRS_20_INDEX_15 = 15;
  public static final int ATTRS_32_INDEX_4 = 4;
  public static final int ATTRS_59_INDEX_9 = 9;
  public static final int ATTRS_67_INDEX_26 = 26;
  public static final int ATTRS_69_INDEX_48 = 48;
  public static final int ATTRS_4_INDEX_27 = 27;
  public static final int ATTRS_10_INDEX_20 = 20;
  public static final int ATTRS_20_INDEX_16 = 16;
  public static final int ATTRS_32_INDEX_5 = 5;
  /**
   * ATTRS_42 has two entries. Position 0 holds 2130968991.
   */
  public static final int ATTRS_42_INDEX_0 = 0;
  public static final int ATTRS_59_INDEX_10 = 10;
  public static final int ATTRS_69_INDEX_49 = 49;
  public static final int ATTRS_10_INDEX_21 = 21;
  public static final int ATTRS_42_INDEX_1 = 1;
  /**
   * ATTRS_68 holds a single value, 2130969957, so 0 is its only valid index. Any other index on it
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int ATTRS_68_INDEX_0 = 0;
  public static final int ATTRS_69_INDEX_50 = 50;
  public static final int ATTRS_10_INDEX_22 = 22;
  public static final int ATTRS_21_INDEX_0 = 0;
  /**
   * ATTRS_33 has eight entries. The constants for it name positions 0, 2, 4 and 7, which hold
   * 16842766, 2130968777, 2130969715 and 2130969775.
   */
  public static final int ATTRS_33_INDEX_0 = 0;
  /**
   * The first five entries of ATTRS_60 equal the first five of ATTRS_8, so position 2 holds
   * 16843840 in both arrays.
   */
  public static final int ATTRS_60_INDEX_2 = 2;
  public static final int ATTRS_69_INDEX_51 = 51;
  public static final int ATTRS_10_INDEX_23 = 23;
  public static final int ATTRS_33_INDEX_2 = 2;
  public static final int ATTRS_60_INDEX_3 = 3;
  public static final int ATTRS_69_INDEX_0 = 0;
  public static final int ATTRS_69_INDEX_52 = 52;
  public static final int ATTRS_10_INDEX_24 = 24;
  public static final int ATTRS_33_INDEX_4 = 4;
  /**
   * ATTRS_44 has five entries. Position 0 holds 16843958.
   */
  public static final int ATTRS_44_INDEX_0 = 0;
  public static final int ATTRS_60_INDEX_4 = 4;
  public static final int ATTRS_69_INDEX_1 = 1;
  public static final int ATTRS_69_INDEX_53 = 53;
  /**
   * ATTRS_8 has 25 entries, indexes 0 to 24. Position 0 holds 16843039.
   */
  public static final int ATTRS_8_INDEX_0 = 0;
  public static final int ATTRS_10_INDEX_25 = 25;
  public static final int ATTRS_33_INDEX_7 = 7;
  public static final int ATTRS_44_INDEX_1 = 1;
  /**
   * This is where ATTRS_60 and ATTRS_8 part ways: position 5 holds 2130968958 here but 2130968698
   * in ATTRS_8. A shared prefix does not make the index constants of the two arrays
   * interchangeable past position 4.
   */
  public static final int ATTRS_60_INDEX_5 = 5;
  public static final int ATTRS_69_INDEX_2 = 2;
  public static final int ATTRS_69_INDEX_54 = 54;
  public static final int ATTRS_8_INDEX_1 = 1;
  public static final int ATTRS_10_INDEX_26 = 26;
  /**
   * ATTRS_24 has three entries. Position 0 holds 16843017.
   */
  public static final int ATTRS_24_INDEX_0 = 0;
  public static final int ATTRS_44_INDEX_2 = 2;
  public static final int ATTRS_60_INDEX_6 = 6;
  public static final int ATTRS_69_INDEX_3 = 3;
  public static final int ATTRS_69_INDEX_55 = 55;
  public static final int ATTRS_8_INDEX_2 = 2;
  public static final int ATTRS_10_INDEX_27 = 27;
  public static final int ATTRS_24_INDEX_1 = 1;
  /**
   * ATTRS_34 has 11 entries, indexes 0 to 10. Position 1 holds 2130968669.
   */
  public static final int ATTRS_34_INDEX_1 = 1;
  public static final int ATTRS_44_INDEX_3 = 3;
  public static final int ATTRS_69_INDEX_4 = 4;
  public static final int ATTRS_69_INDEX_56 = 56;
  public static final int ATTRS_8_INDEX_3 = 3;
  public static final int ATTRS_10_INDEX_28 = 28;
  public static final int ATTRS_24_INDEX_2 = 2;
  public static final int ATTRS_34_INDEX_2 = 2;
  public static final int ATTRS_44_INDEX_4 = 4;
  public static final int ATTRS_69_INDEX_5 = 5;
  public static final int ATTRS_69_INDEX_57 = 57;
  public static final int ATTRS_8_INDEX_4 = 4;

  /**
   * Position 29 of ATTRS_10 holds 2130968827.
   */
  public static final int ATTRS_10_INDEX_29 = 29;

  public static final int ATTRS_34_INDEX_3 = 3;

  public static final int ATTRS_69_INDEX_6 = 6;

  public static final int ATTRS_69_INDEX_58 = 58;
  /**
   * ATTRS_1 has nine entries, indexes 0 to 8. Position 0 holds 16842964, the same value found at
   * position 0 of ATTRS_31 and position 1 of ATTRS_51.
   */
  public static final int ATTRS_1_INDEX_0 = 0;
  public static final int ATTRS_8_INDEX_5 = 5;

  public static final int ATTRS_10_INDEX_30 = 30;
  public static final int ATTRS_34_INDEX_4 = 4;

  /**
   * ATTRS_45 has three entries. Position 0 holds 16842804.
   */
  public static final int ATTRS_45_INDEX_0 = 0;

  /**
   * ATTRS_63 has ten entries, indexes 0 to 9. Position 0 holds 16843039.
   */
  public static final int ATTRS_63_INDEX_0 = 0;

  public static final int ATTRS_69_INDEX_7 = 7;

  public static final int ATTRS_69_INDEX_59 = 59;
  public static final int ATTRS_1_INDEX_1 = 1;
  public static final int ATTRS_8_INDEX_6 = 6;

  public static final int ATTRS_10_INDEX_31 = 31;
  public static final int ATTRS_34_INDEX_5 = 5;

  /**
   * Position 1 of ATTRS_45 holds 16844159. In ATTRS_44 the same value sits at position 2, so each
   * array needs its own index constant.
   */
  public static final int ATTRS_45_INDEX_1 = 1;

  public static final int ATTRS_63_INDEX_1 = 1;

  public static final int ATTRS_69_INDEX_8 = 8;

  public static final int ATTRS_69_INDEX_60 = 60;
  public static final int ATTRS_1_INDEX_2 = 2;
  public static final int ATTRS_8_INDEX_7 = 7;

  public static final int ATTRS_10_INDEX_32 = 32;
  public static final int ATTRS_34_INDEX_7 = 7;

  public static final int ATTRS_45_INDEX_2 = 2;

  public static final int ATTRS_63_INDEX_2 = 2;

  public static final int ATTRS_69_INDEX_9 = 9;

  public static final int ATTRS_69_INDEX_61 = 61;
  public static final int ATTRS_1_INDEX_3 = 3;
  public static final int ATTRS_8_INDEX_8 = 8;

  public static final int ATTRS_10_INDEX_33 = 33;
  public static final int ATTRS_34_INDEX_8 = 8;

  public static final int ATTRS_63_INDEX_3 = 3;

  public static final int ATTRS_69_INDEX_10 = 10;

  public static final int ATTRS_69_INDEX_62 = 62;
  public static final int ATTRS_1_INDEX_4 = 4;
  public static final int ATTRS_8_INDEX_9 = 9;

  public static final int ATTRS_10_INDEX_34 = 34;
  public static final int ATTRS_34_INDEX_9 = 9;

  public static final int ATTRS_63_INDEX_4 = 4;

  public static final int ATTRS_69_INDEX_11 = 11;

  /**
   * Position 65 of ATTRS_69 holds 2130969801, the first value after the pair at positions 63 and
   * 64.
   */
  public static final int ATTRS_69_INDEX_65 = 65;
  public static final int ATTRS_1_INDEX_5 = 5;
  public static final int ATTRS_8_INDEX_10 = 10;

  public static final int ATTRS_10_INDEX_35 = 35;
  /**
   * ATTRS_30 has seven entries, and a constant here names each of positions 0 to 6. Position 0
   * holds 16843296.
   */
  public static final int ATTRS_30_INDEX_0 = 0;
  public static final int ATTRS_34_INDEX_10 = 10;

  /**
   * ATTRS_47 has five entries. Position 0 holds 2130969426.
   */
  public static final int ATTRS_47_INDEX_0 = 0;

  public static final int ATTRS_63_INDEX_5 = 5;

  public static final int ATTRS_69_INDEX_12 = 12;

  public static final int ATTRS_69_INDEX_66 = 66;
  public static final int ATTRS_1_INDEX_6 = 6;
  public static final int ATTRS_8_INDEX_11 = 11;

  public static final int ATTRS_10_INDEX_36 = 36;
  public static final int ATTRS_30_INDEX_1 = 1;
  public static final int ATTRS_47_INDEX_1 = 1;

  public static final int ATTRS_63_INDEX_6 = 6;

  public static final int ATTRS_69_INDEX_13 = 13;

  public static final int ATTRS_69_INDEX_67 = 67;
  public static final int ATTRS_1_INDEX_7 = 7;
  public static final int ATTRS_8_INDEX_12 = 12;

  public static final int ATTRS_10_INDEX_37 = 37;
  public static final int ATTRS_30_INDEX_2 = 2;
  /**
   * ATTRS_35 has ten entries. Its first four values equal positions 2 to 5 of ATTRS_31, so
   * ATTRS_35_INDEX_0 and ATTRS_31_INDEX_2 both read 16843191.
   */
  public static final int ATTRS_35_INDEX_0 = 0;

  public static final int ATTRS_47_INDEX_2 = 2;

  public static final int ATTRS_63_INDEX_7 = 7;

  public static final int ATTRS_69_INDEX_14 = 14;

  public static final int ATTRS_69_INDEX_68 = 68;
  public static final int ATTRS_1_INDEX_8 = 8;
  public static final int ATTRS_8_INDEX_13 = 13;

  public static final int ATTRS_10_INDEX_39 = 39;
  public static final int ATTRS_30_INDEX_3 = 3;
  public static final int ATTRS_35_INDEX_1 = 1;

  public static final int ATTRS_47_INDEX_3 = 3;

  public static final int ATTRS_63_INDEX_8 = 8;

  public static final int ATTRS_69_INDEX_15 = 15;

  public static final int ATTRS_69_INDEX_69 = 69;
  public static final int ATTRS_8_INDEX_14 = 14;

  public static final int ATTRS_10_INDEX_40 = 40;
  public static final int ATTRS_30_INDEX_4 = 4;
  public static final int ATTRS_35_INDEX_2 = 2;

  public static final int ATTRS_47_INDEX_4 = 4;

  public static final int ATTRS_63_INDEX_9 = 9;

  public static final int ATTRS_69_INDEX_16 = 16;

  public static final int ATTRS_69_INDEX_70 = 70;
  public static final int ATTRS_8_INDEX_15 = 15;

  public static final int ATTRS_10_INDEX_41 = 41;
  public static final int ATTRS_30_INDEX_5 = 5;
  public static final int ATTRS_35_INDEX_3 = 3;

  public static final int ATTRS_69_INDEX_17 = 17;

  public static final int ATTRS_69_INDEX_71 = 71;
  /**
   * ATTRS_3 has three entries, the consecutive values 2130969398 to 2130969400. Position 0 holds
   * the first of them.
   */
  public static final int ATTRS_3_INDEX_0 = 0;
  public static final int ATTRS_8_INDEX_16 = 16;

  public static final int ATTRS_30_INDEX_6 = 6;
  public static final int ATTRS_35_INDEX_4 = 4;

  /**
   * ATTRS_64 holds one value, 2130970101, so 0 is its only valid index.
   */
  public static final int ATTRS_64_INDEX_0 = 0;

  public static final int ATTRS_69_INDEX_18 = 18;

  public static final int ATTRS_69_INDEX_72 = 72;
  public static final int ATTRS_3_INDEX_1 = 1;
  public static final int ATTRS_8_INDEX_17 = 17;

  public static final int ATTRS_35_INDEX_5 = 5;

  public static final int ATTRS_69_INDEX_19 = 19;

  public static final int ATTRS_69_INDEX_73 = 73;
  public static final int ATTRS_3_INDEX_2 = 2;
  public static final int ATTRS_8_INDEX_18 = 18;

  public static final int ATTRS_31_INDEX_0 = 0;
  public static final int ATTRS_35_INDEX_6 = 6;

  public static final int ATTRS_69_INDEX_20 = 20;

  public static final int ATTRS_69_INDEX_74 = 74;
  public static final int ATTRS_8_INDEX_19 = 19;

  /**
   * ATTRS_13 has two entries. Position 0 holds 2130968819.
   */
  public static final int ATTRS_13_INDEX_0 = 0;
  public static final int ATTRS_31_INDEX_1 = 1;
  public static final int ATTRS_35_INDEX_7 = 7;

  public static final int ATTRS_69_INDEX_21 = 21;
  public static final int ATTRS_4_INDEX_0 = 0;
  public static final int ATTRS_8_INDEX_20 = 20;

  public static final int ATTRS_13_INDEX_1 = 1;
  public static final int ATTRS_31_INDEX_2 = 2;
  public static final int ATTRS_35_INDEX_8 = 8;

  /**
   * ATTRS_52 holds one value, 2130969465. That value also sits at position 1 of ATTRS_14.
   */
  public static final int ATTRS_52_INDEX_0 = 0;

  public static final int ATTRS_67_INDEX_0 = 0;

  public static final int ATTRS_69_INDEX_22 = 22;

  /**
   * ATTRS_70 has three entries. Position 0 holds 16842804, which also opens ATTRS_10, ATTRS_45,
   * ATTRS_56, ATTRS_57 and ATTRS_71.
   */
  public static final int ATTRS_70_INDEX_0 = 0;
  public static final int ATTRS_4_INDEX_1 = 1;
  public static final int ATTRS_8_INDEX_21 = 21;

  public static final int ATTRS_31_INDEX_3 = 3;
  public static final int ATTRS_35_INDEX_9 = 9;

  public static final int ATTRS_67_INDEX_1 = 1;

  public static final int ATTRS_69_INDEX_23 = 23;

  public static final int ATTRS_70_INDEX_1 = 1;
  public static final int ATTRS_4_INDEX_2 = 2;
  public static final int ATTRS_8_INDEX_22 = 22;

  /**
   * ATTRS_14 has three entries. Position 0 holds 2130968820.
   */
  public static final int ATTRS_14_INDEX_0 = 0;
  public static final int ATTRS_31_INDEX_4 = 4;

  public static final int ATTRS_67_INDEX_2 = 2;

  public static final int ATTRS_69_INDEX_24 = 24;

  public static final int ATTRS_70_INDEX_2 = 2;
  public static final int ATTRS_4_INDEX_3 = 3;
  public static final int ATTRS_8_INDEX_24 = 24;

  public static final int ATTRS_14_INDEX_1 = 1;
  public static final int ATTRS_31_INDEX_5 = 5;

  public static final int ATTRS_67_INDEX_3 = 3;

  public static final int ATTRS_69_INDEX_25 = 25;
  public static final int ATTRS_4_INDEX_4 = 4;

  public static final int ATTRS_14_INDEX_2 = 2;
  public static final int ATTRS_31_INDEX_6 = 6;

  public static final int ATTRS_37_INDEX_0 = 0;

  /**
   * ATTRS_55 holds one value, 2130968703, so 0 is its only valid index.
   */
  public static final int ATTRS_55_INDEX_0 = 0;

  public static final int ATTRS_67_INDEX_4 = 4;

  public static final int ATTRS_69_INDEX_26 = 26;
  public static final int ATTRS_4_INDEX_5 = 5;
  /**
   * ATTRS_9 holds the 11 consecutive values 2130968758 to 2130968768, so position 0 holds
   * 2130968758.
   */
  public static final int ATTRS_9_INDEX_0 = 0;

  public static final int ATTRS_31_INDEX_7 = 7;
  public static final int ATTRS_37_INDEX_1 = 1;

  public static final int ATTRS_67_INDEX_5 = 5;

  public static final int ATTRS_69_INDEX_27 = 27;
  public static final int ATTRS_4_INDEX_6 = 6;

  public static final int ATTRS_31_INDEX_8 = 8;
  public static final int ATTRS_37_INDEX_2 = 2;

  public static final int ATTRS_67_INDEX_6 = 6;

  public static final int ATTRS_69_INDEX_28 = 28;
  public static final int ATTRS_4_INDEX_7 = 7;
  /**
   * Position 0 of ATTRS_10 holds 16842804.
   */
  public static final int ATTRS_10_INDEX_0 = 0;

  public static final int ATTRS_31_INDEX_9 = 9;
  public static final int ATTRS_37_INDEX_3 = 3;

  public static final int ATTRS_67_INDEX_7 = 7;

  public static final int ATTRS_69_INDEX_29 = 29;
  public static final int ATTRS_4_INDEX_8 = 8;
  public static final int ATTRS_10_INDEX_1 = 1;

  public static final int ATTRS_31_INDEX_10 = 10;
  public static final int ATTRS_37_INDEX_4 = 4;

  /**
   * Position 0 of ATTRS_58 holds 2130968959.
   */
  public static final int ATTRS_58_INDEX_0 = 0;

  public static final int ATTRS_67_INDEX_8 = 8;

  public static final int ATTRS_69_INDEX_30 = 30;
  public static final int ATTRS_4_INDEX_9 = 9;
  public static final int ATTRS_10_INDEX_2 = 2;

  public static final int ATTRS_31_INDEX_11 = 11;
  public static final int ATTRS_37_INDEX_6 = 6;

  public static final int ATTRS_58_INDEX_1 = 1;

  public static final int ATTRS_67_INDEX_9 = 9;

  /**
   * Position 31 of ATTRS_69 holds 2130969066.
   */
  public static final int ATTRS_69_INDEX_31 = 31;

  /**
   * Every array below keeps its values in strictly ascending order. The index constants name
   * positions, so inserting a value into an array shifts every later entry up by one. Each larger
   * index constant for that array would then read a different value. In ATTRS_1, for example,
   * position 3 holds 2130969053 and position 8 holds 2130969820.
   */
  public static final int[] ATTRS_1 = {
      16842964, 16843919, 16844096, 2130969053, 2130969086, 2130969402, 2130969403, 2130969404,
      2130969820,
      };
  /**
   * ATTRS_2 holds four values. Positions 0 and 1 hold 2130969811 and 2130969812, and positions 2
   * and 3 hold 2130969816 and 2130969817.
   */
  public static final int[] ATTRS_2 = {
      2130969811, 2130969812, 2130969816, 2130969817,
      };
  public static final int[] ATTRS_3 = {
      2130969398, 2130969399, 2130969400,
      };
  /**
   * ATTRS_4 has 28 entries, so ATTRS_4_INDEX_27 reads its last value, 2130970079. Position 19
   * jumps from 2130968688 to 2130969237.
   */
  public static final int[] ATTRS_4 = {
      2130968648, 2130968661, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
      2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
      2130968686, 2130968687, 2130968688, 2130969237, 2130969238, 2130969326, 2130969493, 2130969497,
      2130969582, 2130969584, 2130970078, 2130970079,
      };
  public static final int[] ATTRS_5 = {
      16843065, 2130969220, 2130969264, 2130969267, 2130969272, 2130969508, 2130969743, 2130969745,
      2130970035, 2130970038, 2130970055, 2130970089, 2130970095, 2130970097, 2130970098, 2130970099,
      };
  public static final int[] ATTRS_6 = {
      2130968620, 2130968669, 2130969053, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
      2130969125, 2130969126, 2130969224, 2130969503, 2130969573, 2130969598, 2130969600, 2130969601,
      2130969679,
      };
  public static final int[] ATTRS_7 = {
      16843072, 2130968912, 2130969287, 2130969718, 2130969729,
      };
  /**
   * ATTRS_8 has 25 entries. ATTRS_8_INDEX_24 reads the last value, 2130969742.
   */
  public static final int[] ATTRS_8 = {
      16843039, 16843040, 16843840, 2130968669, 2130968697, 2130968698, 2130968699, 2130968700,
      2130968701, 2130968702, 2130968704, 2130968705, 2130968706, 2130968707, 2130969197, 2130969431,
      2130969432, 2130969433, 2130969598, 2130969600, 2130969601, 2130969605, 2130969718, 2130969729,
      2130969742,
      };
  /**
   * ATTRS_9 runs without gaps, so its entry at position i equals 2130968758 + i for i from 0 to
   * 10. For example, position 10 holds 2130968768.
   */
  public static final int[] ATTRS_9 = {
      2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765,
      2130968766, 2130968767, 2130968768,
      };
  /**
   * ATTRS_10 has 42 entries. Position 41, the highest named by a constant, holds 2130969967, and
   * position 37 holds 2130969718.
   */
  public static final int[] ATTRS_10 = {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968779, 2130968780,
      2130968784, 2130968785, 2130968788, 2130968789, 2130968790, 2130968792, 2130968793, 2130968794,
      2130968795, 2130968796, 2130968797, 2130968798, 2130968803, 2130968804, 2130968805, 2130968807,
      2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969072,
      2130969221, 2130969242, 2130969248, 2130969687, 2130969718, 2130969729, 2130969748, 2130969952,
      2130969967,
      };
  public static final int[] ATTRS_11 = {
      2130968778, 2130968799, 2130968800, 2130968801, 2130969715, 2130969773, 2130969775,
      };
  public static final int[] ATTRS_12 = {
      2130969263, 2130969266, 2130969268, 2130969270, 2130969271,
      };
  public static final int[] ATTRS_13 = {
      2130968819, 2130968822,
      };
  public static final int[] ATTRS_14 = {
      2130968820, 2130969465, 2130969716,
      };
  public static final int[] ATTRS_15 = {
      2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968953, 2130969097,
      2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
      2130969106, 2130969107, 2130969119, 2130969189, 2130969496, 2130969694, 2130969696, 2130969821,
      2130969833, 2130969835, 2130970004, 2130970006, 2130970007, 2130970014, 2130970015, 2130970018,
      2130970021,
      };
  public static final int[] ATTRS_16 = {
      2130969336, 2130969337,
      };
  public static final int[] ATTRS_17 = {
      2130968669, 2130969598, 2130969605,
      };
  public static final int[] ATTRS_18 = {
      2130968834, 2130969053, 2130969109, 2130969110, 2130969221, 2130969748, 2130969762,
      };
  /**
   * ATTRS_19 holds two consecutive values, reached through ATTRS_19_INDEX_0 and ATTRS_19_INDEX_1.
   */
  public static final int[] ATTRS_19 = {
      2130968695, 2130968696,
      };
  public static final int[] ATTRS_20 = {
      16842766, 2130968669, 2130968670, 2130968711, 2130969053, 2130969072, 2130969127, 2130969128,
      2130969221, 2130969239, 2130969495, 2130969653, 2130969687, 2130969718, 2130969729, 2130969748,
      2130970071,
      };
  /**
   * ATTRS_21 holds one value, equal to ATTRS_19[0].
   */
  public static final int[] ATTRS_21 = {
      2130968695,
      };
  public static final int[] ATTRS_22 = {
      2130968669, 2130969429, 2130969431, 2130969432, 2130969433,
      };
  public static final int[] ATTRS_23 = {
      2130969234, 2130969407,
      };
  /**
   * ATTRS_24 has three entries, named by indexes 0 to 2. Position 2 holds 2130969191.
   */
  public static final int[] ATTRS_24 = {
      16843017, 16843264, 2130969191,
      };
  public static final int[] ATTRS_25 = {
      2130969429, 2130969431, 2130969432, 2130969433, 2130969598, 2130969600, 2130969601, 2130969603,
      2130969605,
      };
  public static final int[] ATTRS_26 = {
      2130969262, 2130969269, 2130970051, 2130970053, 2130970054,
      };
  public static final int[] ATTRS_27 = {
      2130968920, 2130968921, 2130968936, 2130969267, 2130969271,
      };
  public static final int[] ATTRS_28 = {
      2130968662, 2130968663, 2130968664, 2130968665, 2130968669,
      };
  public static final int[] ATTRS_29 = {
      2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439,
      };
  /**
   * ATTRS_30 has seven entries. Position 6, the last, holds 2130969771.
   */
  public static final int[] ATTRS_30 = {
      16843296, 16843916, 2130969043, 2130969768, 2130969769, 2130969770, 2130969771,
      };
  /**
   * ATTRS_31 has 24 entries. ATTRS_31_INDEX_23 reads the last value, 2130970020.
   */
  public static final int[] ATTRS_31 = {
      16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670,
      2130968964, 2130969053, 2130969240, 2130969243, 2130969245, 2130969246, 2130969249, 2130969250,
      2130969592, 2130969687, 2130969718, 2130969729, 2130969824, 2130969825, 2130970020,
      };
  public static final int[] ATTRS_32 = {
      16842766, 16843027, 2130968745, 2130969275, 2130969718, 2130969729,
      };
  /**
   * ATTRS_33 has eight entries. Its entries at positions 0, 1 and 3 match ATTRS_32, and positions
   * 5 and 6 hold the pair that ATTRS_32 keeps at 4 and 5.
   */
  public static final int[] ATTRS_33 = {
      16842766, 16843027, 2130968777, 2130969275, 2130969715, 2130969718, 2130969729, 2130969775,
      };
  /**
   * ATTRS_34 has 11 entries. Position 10 holds 2130970114.
   */
  public static final int[] ATTRS_34 = {
      16843277, 2130968669, 2130968992, 2130968993, 2130968994, 2130968995, 2130969580, 2130969666,
      2130970112, 2130970113, 2130970114,
      };
  public static final int[] ATTRS_35 = {
      16843191, 16843192, 16843193, 16843194, 2130969284, 2130969298, 2130969299, 2130969306,
      2130969307, 2130969312,
      };
  public static final int[] ATTRS_36 = {
      16843237, 2130968753, 2130968779, 2130968781, 2130968782, 2130968783, 2130968784, 2130969687,
      2130969718, 2130969729, 2130969813, 2130969824, 2130969825,
      };
  /**
   * ATTRS_37 has 11 entries. Position 10 holds 2130970073, which is also the single value of
   * ATTRS_65.
   */
  public static final int[] ATTRS_37 = {
      16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968748, 2130968769, 2130968786,
      2130969075, 2130969082, 2130970073,
      };
  public static final int[] ATTRS_38 = {
      2130969814, 2130969815,
      };
  public static final int[] ATTRS_39 = {
      2130969018, 2130969020, 2130969021, 2130969023, 2130969328,
      };
  public static final int[] ATTRS_40 = {
      2130968748, 2130970073,
      };
  /**
   * ATTRS_41 has two entries. The position a value has here says nothing about its position in
   * ATTRS_10 or ATTRS_69.
   */
  public static final int[] ATTRS_41 = {
      2130969718, 2130969729,
      };
  public static final int[] ATTRS_42 = {
      2130968991, 2130969823,
      };
  public static final int[] ATTRS_43 = {
      2130969977, 2130969978, 2130969979, 2130969980, 2130970040, 2130970041, 2130970042,
      };
  public static final int[] ATTRS_44 = {
      16843958, 16844144, 16844159, 2130969187, 2130969406,
      };
  public static final int[] ATTRS_45 = {
      16842804, 16844159, 2130969406,
      };
  public static final int[] ATTRS_46 = {
      2130968669, 2130968821, 2130969317,
      };
  public static final int[] ATTRS_47 = {
      2130969426, 2130969428, 2130969573, 2130969834, 2130970005,
      };
  public static final int[] ATTRS_48 = {
      16843093, 16843097, 16843173, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
      2130969094, 2130969108, 2130969430, 2130969718,
      };
  public static final int[] ATTRS_49 = {
      2130968614, 2130968669, 2130969053, 2130969235, 2130969236, 2130969244, 2130969282, 2130969283,
      2130969285, 2130969288, 2130969290, 2130969291, 2130969295, 2130969296, 2130969297, 2130969309,
      2130969310, 2130969311, 2130969312, 2130969321, 2130969322, 2130969325, 2130969500, 2130969502,
      };
  public static final int[] ATTRS_50 = {
      2130968833, 2130968945, 2130969086, 2130969093, 2130969095, 2130969096, 2130969213, 2130969214,
      2130969293, 2130969305, 2130969504, 2130969598, 2130969603, 2130969605, 2130969697, 2130969718,
      2130969729, 2130969831,
      };
  public static final int[] ATTRS_51 = {
      16842931, 16842964, 16842973, 16843039, 2130968714, 2130969020, 2130969021, 2130969041,
      2130969053, 2130969069, 2130969213, 2130969283, 2130969286, 2130969289, 2130969290, 2130969291,
      2130969292, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
      2130969304, 2130969308, 2130969310, 2130969312, 2130969313, 2130969502, 2130969718, 2130969729,
      2130969808, 2130969827, 2130969828, 2130969829, 2130969830, 2130970029,
      };
  /**
   * ATTRS_52 holds one entry, read through ATTRS_52_INDEX_0.
   */
  public static final int[] ATTRS_52 = {
      2130969465,
      };
  public static final int[] ATTRS_53 = {
      2130969509, 2130970077,
      };
  public static final int[] ATTRS_54 = {
      2130969276,
      };
  public static final int[] ATTRS_55 = {
      2130968703,
      };
  public static final int[] ATTRS_56 = {
      16842804, 16843039, 16843087, 16843088, 2130968669, 2130968997, 2130968999, 2130969053,
      2130969190, 2130969222, 2130969402, 2130969403, 2130969573, 2130969824, 2130969825, 2130969949,
      2130970003,
      };
  public static final int[] ATTRS_57 = {
      16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636,
      2130968651, 2130968659, 2130968669, 2130968823, 2130968911, 2130968998, 2130969198, 2130969213,
      2130969222, 2130969251, 2130969329, 2130969662, 2130969663, 2130969703, 2130969704, 2130969705,
      2130969832, 2130969844, 2130970072, 2130970086,
      };
  /**
   * ATTRS_58 has ten entries. The values climb by one except between positions 4 and 5, which go
   * from 2130968963 to 2130968965, so position 9 holds 2130968969 and not 2130968968.
   */
  public static final int[] ATTRS_58 = {
      2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968965, 2130968966, 2130968967,
      2130968968, 2130968969,
      };
  /**
   * ATTRS_59 has 11 entries. ATTRS_59_INDEX_10 reads the last value, 2130969825.
   */
  public static final int[] ATTRS_59 = {
      2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130969718,
      2130969729, 2130969824, 2130969825,
      };
  /**
   * ATTRS_60 has eight entries, named by indexes 2 to 6 in this class. Position 6 holds
   * 2130969718.
   */
  public static final int[] ATTRS_60 = {
      16843039, 16843040, 16843840, 2130968669, 2130968697, 2130968958, 2130969718, 2130969729,
      };
  public static final int[] ATTRS_61 = {
      16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968770, 2130969211, 2130969212,
      2130969320, 2130969323, 2130969510, 2130969974, 2130969975, 2130969976, 2130969981, 2130969982,
      2130969983, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969995, 2130969996,
      2130969997, 2130969998, 2130970035, 2130970036, 2130970037, 2130970039, 2130970043, 2130970044,
      2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970050, 2130970052, 2130970054,
      };
  public static final int[] ATTRS_62 = {
      2130969778, 2130969779, 2130969780,
      };
  /**
   * ATTRS_63 has ten entries. ATTRS_63_INDEX_9 reads 2130969729.
   */
  public static final int[] ATTRS_63 = {
      16843039, 2130968612, 2130968639, 2130968666, 2130968669, 2130968670, 2130969053, 2130969491,
      2130969718, 2130969729,
      };
  public static final int[] ATTRS_64 = {
      2130970101,
      };
  public static final int[] ATTRS_65 = {
      2130970073,
      };
  public static final int[] ATTRS_66 = {
      16842754, 16842994, 16843087,
      };
  /**
   * ATTRS_67 has 27 entries. Positions 0 to 21 climb by exactly one, from 2130969857 to
   * 2130969878, and the later positions skip 2130969879 and 2130969882.
   */
  public static final int[] ATTRS_67 = {
      2130969857, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864,
      2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872,
      2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969880, 2130969881,
      2130969883, 2130969884, 2130969885,
      };
  public static final int[] ATTRS_68 = {
      2130969957,
      };
  /**
   * ATTRS_69 has 75 entries, the most of any array here. ATTRS_69_INDEX_74 reads the last value,
   * 2130969843, and ATTRS_69_INDEX_0 reads 16842766.
   */
  public static final int[] ATTRS_69 = {
      16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720,
      2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
      2130968729, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968978,
      2130968979, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
      2130969068, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969083,
      2130969084, 2130969092, 2130969216, 2130969217, 2130969218, 2130969219, 2130969227, 2130969228,
      2130969229, 2130969230, 2130969231, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613,
      2130969625, 2130969626, 2130969627, 2130969649, 2130969650, 2130969651, 2130969718, 2130969729,
      2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969806, 2130969807, 2130969841,
      2130969842, 2130969843,
      };
  /**
   * ATTRS_70 has three entries, named by indexes 0 to 2. Position 2 holds 2130969071.
   */
  public static final int[] ATTRS_70 = {
      16842804, 2130969070, 2130969071,
      };
  /**
   * ATTRS_71 has nine entries, positions 0 to 8, from 16842804 up to 2130969747.
   */
  public static final int[] ATTRS_71 = {
      16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669, 2130969747,
      };
}
