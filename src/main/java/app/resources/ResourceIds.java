/*
 * Holds 273 public static final int constants with small values from 0 to 62 and 128 public static
 * final int arrays of large id numbers, and has no methods. One static initializer assigns every
 * field when the JVM first initializes the class, top to bottom, and that is the only control
 * path. A caller takes an array and reads a position in it through a constant. The code itself
 * pairs no constant with any array, so a constant is correct only for the array whose layout it
 * was computed against, and it must stay below that array's length or the read throws
 * ArrayIndexOutOfBoundsException.
 */
package app.resources;

/**
 * Styleable attribute index constants and the attribute id arrays they index into.
 */
public final class ResourceIds {
    /**
     * Each int field is a blank final, so the static block must assign it exactly once; removing
     * or repeating an assignment there is a compile error. The value comes from the static block
     * rather than an initializer expression, so it is not a compile-time constant. Readers fetch
     * it at run time instead of having it inlined, the first read triggers class initialization,
     * and it cannot be used as a switch case label or an annotation value.
     */
    public static final int constantA0;
    public static final int constantA2;
    public static final int constantA4;
    public static final int constantA5;
    public static final int constantA6;
    public static final int constantB0;
    public static final int constantB1;
    public static final int constantB2;
    public static final int constantB3;
    public static final int constantB4;
    public static final int constantB5;
    public static final int constantB6;
    public static final int constantC0;
    public static final int constantC1;
    public static final int constantC2;
    public static final int constantC3;
    public static final int constantC4;
    public static final int constantC5;
    public static final int constantD0;
    public static final int constantD2;
    public static final int constantD5;
    public static final int constantE;
    public static final int constantE0;
    public static final int constantE1;
    public static final int constantE2;
    public static final int constantE3;
    public static final int constantE5;
    public static final int constantF;
    public static final int constantF0;
    public static final int constantF1;
    public static final int constantF2;
    public static final int constantF3;
    public static final int constantF5;
    public static final int constantG;
    public static final int constantG0;
    public static final int constantG1;
    public static final int constantG2;
    public static final int constantG5;
    public static final int constantH;
    public static final int constantH0;
    public static final int constantH1;
    public static final int constantH2;
    public static final int constantH3;
    public static final int constantH4;
    public static final int constantH5;
    public static final int constantI;
    public static final int constantI0;
    public static final int constantI1;
    public static final int constantI2;
    public static final int constantI3;
    public static final int constantI4;
    public static final int constantI5;
    public static final int constantJ;
    public static final int constantJ0;
    public static final int constantJ1;
    public static final int constantJ2;
    public static final int constantJ4;
    public static final int constantJ5;
    public static final int constantK;
    public static final int constantK0;
    public static final int constantK1;
    public static final int constantK2;
    public static final int constantK3;
    public static final int constantK4;
    public static final int constantK5;
    public static final int constantL;
    public static final int constantL0;
    public static final int constantL1;
    public static final int constantL2;
    public static final int constantL3;
    public static final int constantL4;
    public static final int constantL5;
    public static final int constantM0;
    public static final int constantM1;
    public static final int constantM2;
    public static final int constantM3;
    public static final int constantM4;
    public static final int constantM5;
    public static final int constantN0;
    public static final int constantN1;
    public static final int constantN2;
    public static final int constantN4;
    public static final int constantN5;
    public static final int constantO0;
    public static final int constantO1;
    public static final int constantO2;
    public static final int constantO3;
    public static final int constantO4;
    public static final int constantO5;
    public static final int constantP;
    public static final int constantP0;
    public static final int constantP1;
    public static final int constantP2;
    public static final int constantP3;
    public static final int constantP5;
    public static final int constantQ;
    public static final int constantQ0;
    public static final int constantQ1;
    public static final int constantQ2;
    public static final int constantQ3;
    public static final int constantQ5;
    public static final int constantR;
    public static final int constantR0;
    public static final int constantR1;
    public static final int constantR2;
    public static final int constantR5;
    public static final int constantS;
    public static final int constantS0;
    public static final int constantS1;
    public static final int constantS5;
    public static final int constantT;
    public static final int constantT0;
    public static final int constantT2;
    public static final int constantT3;
    public static final int constantT5;
    public static final int constantU;
    public static final int constantU1;
    public static final int constantU2;
    public static final int constantU5;
    public static final int constantV;
    public static final int constantV0;
    public static final int constantV2;
    public static final int constantV5;
    public static final int constantW;
    public static final int constantW0;
    public static final int constantW1;
    public static final int constantW5;
    public static final int constantX;
    public static final int constantX0;
    public static final int constantX1;
    public static final int constantX2;
    public static final int constantX5;
    public static final int constantY;
    public static final int constantY0;
    public static final int constantY2;
    public static final int constantY5;
    public static final int constantZ;
    public static final int constantZ0;
    public static final int constantZ2;
    public static final int constantZ4;
    public static final int constantZ5;
    public static final int constanta0;
    public static final int constanta1;
    public static final int constanta3;
    public static final int constanta5;
    public static final int constanta6;
    public static final int constantb1;
    public static final int constantb2;
    public static final int constantb3;
    public static final int constantb5;
    public static final int constantb6;
    public static final int constantc2;
    public static final int constantc3;
    public static final int constantc5;
    public static final int constantc6;
    public static final int constantd0;
    public static final int constantd1;
    public static final int constantd2;
    public static final int constantd3;
    public static final int constantd5;
    public static final int constantd6;
    public static final int constante1;
    public static final int constante3;
    public static final int constante5;
    public static final int constante6;
    public static final int constantf0;
    public static final int constantf1;
    public static final int constantf5;
    public static final int constantf6;
    public static final int constantg0;
    public static final int constantg3;
    public static final int constantg5;
    public static final int constantg6;
    public static final int constanth0;
    public static final int constanth1;
    public static final int constanth3;
    public static final int constanth5;
    public static final int constanth6;
    public static final int constanti0;
    public static final int constanti1;
    public static final int constanti3;
    public static final int constanti5;
    public static final int constanti6;
    public static final int constantj0;
    public static final int constantj3;
    public static final int constantj5;
    public static final int constantj6;
    public static final int constantk0;
    public static final int constantk1;
    public static final int constantk3;
    public static final int constantk4;
    public static final int constantk5;
    public static final int constantk6;
    public static final int constantl;
    public static final int constantl0;
    public static final int constantl1;
    public static final int constantl3;
    public static final int constantl5;
    public static final int constantl6;
    public static final int constantm;
    public static final int constantm0;
    public static final int constantm1;
    public static final int constantm3;
    public static final int constantm6;
    public static final int constantn;
    public static final int constantn0;
    public static final int constantn3;
    public static final int constantn5;
    public static final int constantn6;
    public static final int constanto;
    public static final int constanto0;
    public static final int constanto3;
    public static final int constanto6;
    public static final int constantp;
    public static final int constantp0;
    public static final int constantp3;
    public static final int constantp5;
    public static final int constantp6;
    public static final int constantq;
    public static final int constantq0;
    public static final int constantq4;
    public static final int constantq5;
    public static final int constantq6;
    public static final int constantr;
    public static final int constantr0;
    public static final int constantr2;
    public static final int constantr3;
    public static final int constantr5;
    public static final int constantr6;
    public static final int constants;
    public static final int constants0;
    public static final int constants2;
    public static final int constants3;
    public static final int constants5;
    public static final int constants6;
    public static final int constantt0;
    public static final int constantt3;
    public static final int constantt4;
    public static final int constantt5;
    public static final int constantt6;
    public static final int constantu0;
    public static final int constantu3;
    public static final int constantu4;
    public static final int constantu5;
    public static final int constantu6;
    public static final int constantv;
    public static final int constantv0;
    public static final int constantv3;
    public static final int constantv4;
    public static final int constantv5;
    public static final int constantv6;
    public static final int constantw;
    public static final int constantw0;
    public static final int constantw3;
    public static final int constantw4;
    public static final int constantw5;
    public static final int constantw6;
    public static final int constantx0;
    public static final int constantx2;
    public static final int constantx3;
    public static final int constantx4;
    public static final int constantx5;
    public static final int constantx6;
    public static final int constanty0;
    public static final int constanty3;
    public static final int constanty4;
    public static final int constanty5;
    public static final int constantz0;
    public static final int constantz2;
    public static final int constantz3;
    public static final int constantz4;
    public static final int constantz5;
    public static final int constantz6;
    /**
     * Only the references are final: Java arrays stay writable element by element. Every reader
     * shares the single instance built in the static block, so a write through any caller would be
     * seen by all others. Code that needs a changed list should work on a copy, for example from
     * clone() or Arrays.copyOf.
     */
    public static final int[] styleableAttrsa;
    public static final int[] styleableAttrsb;
    public static final int[] styleableAttrsc;
    /**
     * It has length 0, so a loop over it runs zero times and every index, 0 included, throws
     * ArrayIndexOutOfBoundsException. It is one shared instance, so an == comparison against it is
     * true only for this field, not for other zero-length arrays.
     */
    public static final int[] emptyIntArray;
    public static final int[] styleableAttrse;
    public static final int[] styleableAttrsf;
    public static final int[] styleableAttrsg;
    public static final int[] styleableAttrsh;
    public static final int[] styleableAttrsi;
    public static final int[] styleableAttrsj;
    public static final int[] styleableAttrsk;
    public static final int[] styleableAttrst;
    public static final int[] styleableAttrsu;
    public static final int[] styleableAttrsx;
    public static final int[] styleableAttrsy;
    public static final int[] styleableAttrsz;
    public static final int[] styleableAttrsA;
    public static final int[] styleableAttrsB;
    public static final int[] styleableAttrsC;
    public static final int[] styleableAttrsD;
    public static final int[] styleableAttrsM;
    public static final int[] styleableAttrsN;
    public static final int[] styleableAttrsO;
    public static final int[] styleableAttrsb0;
    public static final int[] styleableAttrsc0;
    public static final int[] styleableAttrse0;
    public static final int[] styleableAttrsU0;
    public static final int[] styleableAttrsc1;
    public static final int[] styleableAttrsg1;
    public static final int[] styleableAttrsj1;
    public static final int[] styleableAttrsn1;
    public static final int[] styleableAttrso1;
    public static final int[] styleableAttrsp1;
    public static final int[] styleableAttrsq1;
    public static final int[] styleableAttrsr1;
    public static final int[] styleableAttrss1;
    public static final int[] styleableAttrst1;
    public static final int[] styleableAttrsu1;
    public static final int[] styleableAttrsv1;
    public static final int[] styleableAttrsw1;
    public static final int[] styleableAttrsx1;
    public static final int[] styleableAttrsy1;
    public static final int[] styleableAttrsz1;
    public static final int[] styleableAttrsA1;
    public static final int[] styleableAttrsD1;
    public static final int[] styleableAttrsT1;
    public static final int[] styleableAttrsV1;
    public static final int[] styleableAttrsY1;
    public static final int[] styleableAttrsZ1;
    public static final int[] styleableAttrsa2;
    public static final int[] styleableAttrse2;
    public static final int[] styleableAttrsf2;
    public static final int[] styleableAttrsg2;
    public static final int[] styleableAttrsh2;
    public static final int[] styleableAttrsi2;
    public static final int[] styleableAttrsj2;
    public static final int[] styleableAttrsk2;
    public static final int[] styleableAttrsl2;
    public static final int[] styleableAttrsm2;
    public static final int[] styleableAttrsn2;
    public static final int[] styleableAttrso2;
    public static final int[] styleableAttrsp2;
    public static final int[] styleableAttrsq2;
    public static final int[] styleableAttrst2;
    public static final int[] styleableAttrsu2;
    public static final int[] styleableAttrsv2;
    public static final int[] styleableAttrsw2;
    public static final int[] styleableAttrsy2;
    public static final int[] styleableAttrsS2;
    public static final int[] styleableAttrsW2;
    public static final int[] styleableAttrsf3;
    public static final int[] styleableAttrsq3;
    public static final int[] styleableAttrsA3;
    public static final int[] styleableAttrsD3;
    public static final int[] styleableAttrsG3;
    public static final int[] styleableAttrsJ3;
    public static final int[] styleableAttrsN3;
    public static final int[] styleableAttrsR3;
    public static final int[] styleableAttrsS3;
    public static final int[] styleableAttrsU3;
    public static final int[] styleableAttrsV3;
    public static final int[] styleableAttrsW3;
    public static final int[] styleableAttrsX3;
    public static final int[] styleableAttrsY3;
    public static final int[] styleableAttrsZ3;
    public static final int[] styleableAttrsa4;
    public static final int[] styleableAttrsb4;
    public static final int[] styleableAttrsc4;
    public static final int[] styleableAttrsd4;
    public static final int[] styleableAttrse4;
    public static final int[] styleableAttrsf4;
    public static final int[] styleableAttrsg4;
    public static final int[] styleableAttrsh4;
    public static final int[] styleableAttrsi4;
    public static final int[] styleableAttrsj4;
    public static final int[] styleableAttrsl4;
    public static final int[] styleableAttrsm4;
    public static final int[] styleableAttrsn4;
    public static final int[] styleableAttrso4;
    public static final int[] styleableAttrsp4;
    public static final int[] styleableAttrsr4;
    public static final int[] styleableAttrss4;
    public static final int[] styleableAttrsD4;
    public static final int[] styleableAttrsE4;
    public static final int[] styleableAttrsF4;
    public static final int[] styleableAttrsG4;
    public static final int[] styleableAttrsP4;
    public static final int[] styleableAttrsQ4;
    public static final int[] styleableAttrsR4;
    public static final int[] styleableAttrsS4;
    public static final int[] styleableAttrsT4;
    public static final int[] styleableAttrsU4;
    public static final int[] styleableAttrsV4;
    public static final int[] styleableAttrsW4;
    public static final int[] styleableAttrsX4;
    public static final int[] styleableAttrsY4;
    public static final int[] styleableAttrsm5;
    public static final int[] styleableAttrso5;
    public static final int[] styleableAttrsy6;
    public static final int[] styleableAttrsC6;
    public static final int[] styleableAttrsD6;
    public static final int[] styleableAttrsE6;
    public static final int[] styleableAttrsF6;
    public static final int[] styleableAttrsG6;
    public static final int[] styleableAttrsH6;
    public static final int[] styleableAttrsI6;
    public static final int[] styleableAttrsJ6;
    public static final int[] styleableAttrsK6;

    static {
        // The static block runs once, when the class is first initialized, and executes these
        // statements in the order written. The JVM's class-initialization rules make the finished
        // values visible to any thread that uses the class afterwards, so readers need no locking.
        // If a statement here threw, initialization would fail with ExceptionInInitializerError,
        // and later uses of the class would fail with NoClassDefFoundError.
        constantA0 = 21;
        // constantA2 through constantP2 climb from 1 to 16, one per letter. constantQ2 then jumps
        // to 19 and constantR2 to 20, so no 2-suffixed name in this stretch holds 17 or 18. The
        // later constantT2, constantU2 and constantV2 start again at 0, 1 and 2, and constantb2 to
        // constantd2 again at 0, 1 and 2.
        constantA2 = 1;
        constantA4 = 7;
        constantA5 = 11;
        constantA6 = 1;
        constantB0 = 22;
        constantB1 = 0;
        constantB2 = 2;
        constantB3 = 0;
        constantB4 = 8;
        constantB5 = 12;
        constantB6 = 2;
        constantC0 = 23;
        constantC1 = 1;
        constantC2 = 3;
        constantC3 = 1;
        constantC4 = 9;
        constantC5 = 13;
        constantD0 = 24;
        constantD2 = 4;
        constantD5 = 14;
        // The letter-only names form separate stretches. constantE to constantL run 1 to 8, and
        // constantP to constantZ run 0 to 10. Many values repeat across stretches, for example
        // constantE, constantQ and constantm are all 1, so a value alone does not tell which
        // stretch or array a constant belongs to.
        constantE = 1;
        constantE0 = 25;
        // constantE1 through constantQ1 count 0 to 12, one per letter. constantR1 is 15 and
        // constantS1 is 16, so 13 and 14 are skipped. constantB1 (0) and constantC1 (1) come
        // earlier in the alphabet, but they repeat the values of constantE1 and constantF1 rather
        // than leading into them.
        constantE1 = 0;
        constantE2 = 5;
        constantE3 = 0;
        constantE5 = 15;
        constantF = 2;
        constantF0 = 26;
        constantF1 = 1;
        constantF2 = 6;
        constantF3 = 1;
        constantF5 = 16;
        constantG = 3;
        constantG0 = 27;
        constantG1 = 2;
        constantG2 = 7;
        constantG5 = 17;
        constantH = 4;
        constantH0 = 28;
        constantH1 = 3;
        constantH2 = 8;
        constantH3 = 0;
        // constantH4 through constantO4 run 0 to 7. constantA4, constantB4 and constantC4 hold 7,
        // 8 and 9, so the value 7 is shared by constantO4 and constantA4. Sorting these names
        // alphabetically therefore does not give their values in order.
        constantH4 = 0;
        constantH5 = 18;
        constantI = 5;
        constantI0 = 29;
        constantI1 = 4;
        constantI2 = 9;
        constantI3 = 1;
        constantI4 = 1;
        constantI5 = 19;
        constantJ = 6;
        constantJ0 = 30;
        constantJ1 = 5;
        constantJ2 = 10;
        constantJ4 = 2;
        constantJ5 = 20;
        constantK = 7;
        constantK0 = 31;
        constantK1 = 6;
        constantK2 = 11;
        constantK3 = 0;
        constantK4 = 3;
        constantK5 = 21;
        constantL = 8;
        constantL0 = 32;
        constantL1 = 7;
        constantL2 = 12;
        constantL3 = 1;
        constantL4 = 4;
        constantL5 = 22;
        constantM0 = 33;
        constantM1 = 8;
        constantM2 = 13;
        constantM3 = 2;
        constantM4 = 5;
        constantM5 = 23;
        constantN0 = 34;
        constantN1 = 9;
        constantN2 = 14;
        constantN4 = 6;
        constantN5 = 24;
        constantO0 = 35;
        constantO1 = 10;
        constantO2 = 15;
        constantO3 = 0;
        constantO4 = 7;
        constantO5 = 25;
        // constantP is 0 and constantQ to constantZ continue 1 to 10, one per letter. This
        // restarts at 0 after constantL (8), so constantP and constantH (4) cannot be compared by
        // letter position.
        constantP = 0;
        constantP0 = 36;
        constantP1 = 11;
        constantP2 = 16;
        constantP3 = 1;
        constantP5 = 26;
        constantQ = 1;
        constantQ0 = 37;
        constantQ1 = 12;
        constantQ2 = 19;
        constantQ3 = 2;
        constantQ5 = 27;
        constantR = 2;
        // constantR0 is 39 rather than 38. The 0-suffixed run goes from constantQ0 (37) straight
        // to 39, so no 0-suffixed name holds 38. Each value here is a literal, so changing one
        // assignment moves only that constant and none of its neighbours.
        constantR0 = 39;
        constantR1 = 15;
        constantR2 = 20;
        constantR5 = 28;
        constantS = 3;
        constantS0 = 40;
        constantS1 = 16;
        constantS5 = 29;
        constantT = 4;
        constantT0 = 41;
        constantT2 = 0;
        constantT3 = 0;
        constantT5 = 30;
        constantU = 5;
        // constantU1 (0), constantW1 (0) and constantX1 (1) form a short group that restarts at 0
        // apart from the constantE1 to constantS1 run. Two names with the same suffix can
        // therefore hold the same value and still be meant for different arrays.
        constantU1 = 0;
        constantU2 = 1;
        constantU5 = 31;
        constantV = 6;
        constantV0 = 0;
        constantV2 = 2;
        constantV5 = 32;
        constantW = 7;
        constantW0 = 1;
        constantW1 = 0;
        constantW5 = 33;
        constantX = 8;
        constantX0 = 2;
        constantX1 = 1;
        constantX2 = 1;
        constantX5 = 34;
        constantY = 9;
        constantY0 = 3;
        constantY2 = 2;
        constantY5 = 35;
        constantZ = 10;
        constantZ0 = 4;
        constantZ2 = 3;
        // constantZ4 is 0, and constantk4, constantq4 and constantt4 are also 0. Any of them read
        // against a one-entry array such as styleableAttrsb returns that array's only element.
        constantZ4 = 0;
        constantZ5 = 36;
        // constanta0 (11) and constantd0 (3) stand outside the run that constantf0 starts. They
        // repeat the values held by constantq0 and constanti0, so the name next to one of them in
        // the alphabet does not give the next index.
        constanta0 = 11;
        constanta1 = 5;
        constanta3 = 4;
        constanta5 = 1;
        constanta6 = 37;
        constantb1 = 6;
        constantb2 = 0;
        constantb3 = 6;
        constantb5 = 2;
        constantb6 = 38;
        constantc2 = 1;
        constantc3 = 7;
        constantc5 = 3;
        constantc6 = 39;
        constantd0 = 3;
        constantd1 = 0;
        constantd2 = 2;
        constantd3 = 8;
        constantd5 = 4;
        constantd6 = 40;
        constante1 = 1;
        constante3 = 9;
        constante5 = 5;
        constante6 = 41;
        // constantf0 (0) through constantz0 (20) go up by one per letter, and constantA0 (21)
        // through constantT0 (41) continue from there with only 38 skipped. Read from one array, a
        // top value of 41 needs at least 42 entries; for example styleableAttrse0 has exactly 42,
        // indices 0 to 41.
        constantf0 = 0;
        constantf1 = 2;
        constantf5 = 6;
        constantf6 = 42;
        constantg0 = 1;
        // constantg3 through constantp3 count 0 to 9, and constantr3 through constantx3 count 0 to
        // 6 again. constanty3 (10) and constantz3 (11) then resume after a gap. Separately,
        // constantb3 to constante3 hold 6 to 9 and constanta3 holds 4, which repeats values from
        // the other runs.
        constantg3 = 0;
        constantg5 = 7;
        constantg6 = 43;
        constanth0 = 2;
        constanth1 = 0;
        constanth3 = 1;
        constanth5 = 8;
        constanth6 = 44;
        constanti0 = 3;
        constanti1 = 1;
        constanti3 = 2;
        constanti5 = 9;
        constanti6 = 45;
        constantj0 = 4;
        constantj3 = 3;
        constantj5 = 10;
        constantj6 = 46;
        constantk0 = 5;
        // constantk1, constanth1 and constantd1 are each 0. The small groups that follow
        // (constantd1 to constantf1, constanth1 to constanti1, constantk1 to constantm1) each
        // restart from 0, so these names carry positions only within their own short lists.
        constantk1 = 0;
        constantk3 = 4;
        constantk4 = 0;
        constantk5 = 12;
        constantk6 = 47;
        // The lower-case letter-only names give two short counts: constantl through constants run
        // 0 to 7, and constantv, constantw run 0, 1. Their values repeat those of constantP to
        // constantW, and the code draws no distinction between the two groups.
        constantl = 0;
        constantl0 = 6;
        constantl1 = 1;
        constantl3 = 5;
        constantl5 = 14;
        constantl6 = 48;
        constantm = 1;
        constantm0 = 7;
        constantm1 = 2;
        constantm3 = 6;
        constantm6 = 49;
        constantn = 2;
        constantn0 = 8;
        constantn3 = 7;
        // constantn5 is 0, the same as constantp5 assigned a few lines later, so the two names
        // give the same position in whatever array each is used with.
        constantn5 = 0;
        constantn6 = 50;
        constanto = 3;
        constanto0 = 9;
        constanto3 = 8;
        constanto6 = 51;
        constantp = 4;
        constantp0 = 10;
        constantp3 = 9;
        // constantp5 (0) begins the longest run in the block. constantq5 to constantz5 take 1 to
        // 10, constantA5 to constantZ5 take 11 to 36, and constanta6 to constantx6 take 37 to 62.
        // Read from one array, the top value 62 needs at least 63 entries, which is the length of
        // styleableAttrso5.
        constantp5 = 0;
        constantp6 = 52;
        // constanta5 through constantj5 form a second count from 1 to 10. constantk5 is 12 and
        // constantl5 is 14, so 11 and 13 do not appear in that count.
        constantq = 5;
        constantq0 = 11;
        constantq4 = 0;
        constantq5 = 1;
        // constantq6 is 55 while constantp6 is 52, so 53 and 54 are skipped. constantr6 to
        // constantx6 then continue one per letter up to 62.
        constantq6 = 55;
        constantr = 6;
        constantr0 = 12;
        constantr2 = 0;
        constantr3 = 0;
        constantr5 = 2;
        constantr6 = 56;
        constants = 7;
        constants0 = 13;
        constants2 = 1;
        constants3 = 1;
        constants5 = 3;
        constants6 = 57;
        constantt0 = 14;
        constantt3 = 2;
        // constantt4 through constantz4 run 0 to 6. constantu4 is 1, so it matches constantI4 and
        // constantu3 is 3; equal values across suffixes are common throughout this block.
        constantt4 = 0;
        constantt5 = 4;
        constantt6 = 58;
        constantu0 = 15;
        constantu3 = 3;
        constantu4 = 1;
        constantu5 = 5;
        constantu6 = 59;
        constantv = 0;
        constantv0 = 16;
        constantv3 = 4;
        constantv4 = 2;
        constantv5 = 6;
        constantv6 = 60;
        constantw = 1;
        constantw0 = 17;
        constantw3 = 5;
        constantw4 = 3;
        constantw5 = 7;
        constantw6 = 61;
        constantx0 = 18;
        constantx2 = 0;
        constantx3 = 6;
        constantx4 = 4;
        constantx5 = 8;
        constantx6 = 62;
        constanty0 = 19;
        // constanty3 jumps to 10 right after constantx3 is 6, and constantz3 follows with 11.
        // Under the one-step-per-letter pattern seen elsewhere, y3 and z3 would be expected at 7
        // and 8, so that pattern cannot be relied on to predict a value.
        constanty3 = 10;
        constanty4 = 5;
        constanty5 = 9;
        constantz0 = 20;
        constantz2 = 0;
        constantz3 = 11;
        constantz4 = 6;
        constantz5 = 10;
        // constantz6 is 0 and does not continue the 6-suffixed run, which ends with constantx6 at
        // 62.
        constantz6 = 0;
        // The ids in this array appear in ascending order. Callers reach an entry by position, so
        // inserting, removing or reordering an id shifts every later position and silently changes
        // what an existing constant points at. styleableAttrsa has 29 entries, so the valid
        // indices are 0 to 28.
        styleableAttrsa = new int[]{2130968640, 2130968648, 2130968649, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831,
                2130968832, 2130968918, 2130968939, 2130968940, 2130968965, 2130969057, 2130969064, 2130969070,
                2130969071, 2130969074, 2130969087, 2130969108, 2130969227, 2130969303, 2130969368, 2130969377,
                2130969378, 2130969479, 2130969482, 2130969573, 2130969583};
        // styleableAttrsb and styleableAttrsc each hold one id, so index 0 is the only valid
        // position. Any constant above 0 used with them throws ArrayIndexOutOfBoundsException.
        styleableAttrsb = new int[]{16842931};
        styleableAttrsc = new int[]{16843071};
        emptyIntArray = new int[0];
        // Six entries, indices 0 to 5. Its first two ids equal the first two of styleableAttrsa,
        // but it is a separate array object, so a write to one does not affect the other.
        styleableAttrse = new int[]{2130968640, 2130968648, 2130968775, 2130969057, 2130969482, 2130969583};
        styleableAttrsf = new int[]{2130968987, 2130969093};
        styleableAttrsg = new int[]{16842994, 2130968695, 2130968696, 2130969215, 2130969216, 2130969298, 2130969423, 2130969425};
        // styleableAttrsh and styleableAttrsR4 hold the same six ids in the same order, yet each
        // new int[] creates a distinct object. So h == R4 is false while Arrays.equals(h, R4) is
        // true, and editing one leaves the other unchanged.
        styleableAttrsh = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        styleableAttrsi = new int[]{16842960, 16843161};
        styleableAttrsj = new int[]{16843161, 16843849, 16843850, 16843851};
        styleableAttrsk = new int[]{16842964, 16843919, 16844096, 2130968965, 2130968988, 2130969203, 2130969204, 2130969473};
        styleableAttrst = new int[]{2130969467, 2130969468, 2130969470, 2130969471};
        styleableAttrsu = new int[]{2130969201, 2130969202};
        styleableAttrsx = new int[]{16843033, 2130969457, 2130969571, 2130969572};
        styleableAttrsy = new int[]{16843074, 2130969567, 2130969568, 2130969569};
        styleableAttrsz = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // 21 entries, indices 0 to 20. The id 2130969207 sits at index 18 here but at index 2 in
        // styleableAttrsJ3 and styleableAttrsN3, which shows that one id needs a different
        // constant for each array it appears in.
        styleableAttrsA = new int[]{16842804, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968948, 2130968949,
                2130968950, 2130968951, 2130968953, 2130968954, 2130968955, 2130968956, 2130969011, 2130969033,
                2130969042, 2130969132, 2130969207, 2130969523, 2130969551};
        // The largest array, with 127 entries and indices 0 to 126. An entry's position cannot be
        // worked out from its value: 2130968577 sits at index 2 and values rise by one up to
        // 2130968589 at index 14, but the next entry, 2130968591 at index 15, skips 2130968590.
        styleableAttrsB = new int[]{16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
                2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
                2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968608, 2130968609, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968633,
                2130968671, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968698, 2130968699,
                2130968726, 2130968735, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788,
                2130968789, 2130968796, 2130968797, 2130968804, 2130968842, 2130968936, 2130968937, 2130968938,
                2130968941, 2130968943, 2130968959, 2130968960, 2130968962, 2130968963, 2130968964, 2130969070,
                2130969085, 2130969211, 2130969212, 2130969213, 2130969214, 2130969217, 2130969218, 2130969219,
                2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969325, 2130969326,
                2130969327, 2130969367, 2130969369, 2130969381, 2130969383, 2130969384, 2130969385, 2130969402,
                2130969403, 2130969404, 2130969405, 2130969454, 2130969455, 2130969489, 2130969534, 2130969536,
                2130969537, 2130969538, 2130969540, 2130969541, 2130969542, 2130969543, 2130969546, 2130969547,
                2130969585, 2130969586, 2130969588, 2130969589, 2130969627, 2130969637, 2130969638, 2130969639,
                2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646};
        styleableAttrsC = new int[]{2130968641, 2130968652, 2130968654, 2130969072, 2130969269, 2130969308, 2130969626};
        styleableAttrsD = new int[]{16843065, 2130969062, 2130969088, 2130969279, 2130969416, 2130969418, 2130969596, 2130969599,
                2130969601};
        // 11 entries. Its last three ids, at indices 8, 9 and 10, are exactly the three ids of
        // styleableAttrsh2, where they sit at indices 0, 1 and 2.
        styleableAttrsM = new int[]{2130968650, 2130968965, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969065,
                2130969319, 2130969321, 2130969322};
        // 12 entries. Its first two ids match the first two of styleableAttrsM, so index 0 and
        // index 1 give the same ids in both arrays, while from index 2 onward the two diverge.
        styleableAttrsN = new int[]{2130968650, 2130968965, 2130969098, 2130969103, 2130969105, 2130969106, 2130969110, 2130969122,
                2130969123, 2130969124, 2130969131, 2130969276};
        styleableAttrsO = new int[]{16843840, 2130968650, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968667,
                2130968668, 2130968669, 2130969050, 2130969408, 2130969411};
        styleableAttrsb0 = new int[]{2130968618};
        // 13 entries. Its first id, at index 0, is the single id of styleableAttrsc. Its ids
        // 2130968833, 2130968834, 2130968836, 2130968837 and 2130968839 also appear in
        // styleableAttrsD4, but at different positions: 2130968836 is index 10 here and index 3
        // there.
        styleableAttrsc0 = new int[]{16843071, 16843072, 2130968713, 2130968714, 2130968715, 2130968719, 2130968720, 2130968723,
                2130968833, 2130968834, 2130968836, 2130968837, 2130968839};
        // 42 entries, indices 0 to 41. The first seven are the smaller ids and the rest are the
        // larger ones, in ascending order.
        styleableAttrse0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968729, 2130968730,
                2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968740, 2130968741, 2130968742,
                2130968743, 2130968744, 2130968745, 2130968746, 2130968751, 2130968752, 2130968753, 2130968755,
                2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968976,
                2130969063, 2130969075, 2130969079, 2130969392, 2130969408, 2130969411, 2130969420, 2130969548,
                2130969552};
        // Seven entries. The ids 2130969406 and 2130969427 also appear in styleableAttrsS2, at
        // indices 4 and 6 here but at 1 and 2 there.
        styleableAttrsU0 = new int[]{2130968728, 2130968747, 2130968748, 2130968749, 2130969406, 2130969426, 2130969427};
        styleableAttrsc1 = new int[]{2130969089, 2130969091, 2130969092};
        styleableAttrsg1 = new int[]{2130968764, 2130968767};
        styleableAttrsj1 = new int[]{2130968765, 2130969261, 2130969407};
        styleableAttrsn1 = new int[]{2130968779, 2130968780, 2130968840, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994,
                2130968995, 2130968996, 2130969272, 2130969397, 2130969399, 2130969474, 2130969573, 2130969574,
                2130969584};
        styleableAttrso1 = new int[]{2130969145, 2130969146};
        styleableAttrsp1 = new int[]{16843173, 16843551, 2130968619};
        styleableAttrsq1 = new int[]{16843015, 2130968693, 2130968700, 2130968701};
        // 110 entries, indices 0 to 109. It shares most ids with styleableAttrsu1, but the
        // positions differ: 2130968623 is index 27 here and index 29 in styleableAttrsu1. That is
        // because styleableAttrsu1 has two extra ids, 16843189 and 16843190, before it.
        styleableAttrsr1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968656,
                2130968657, 2130968658, 2130968725, 2130968822, 2130968823, 2130968947, 2130969013, 2130969014,
                2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022,
                2130969023, 2130969024, 2130969025, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
                2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
                2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
                2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
                2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
                2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969197, 2130969292, 2130969293, 2130969333, 2130969357, 2130969605, 2130969607,
                2130969629};
        // 91 entries, indices 0 to 90. Like styleableAttrsr1 it contains the consecutive block of
        // ids from 2130969147 up to 2130969197, without 2130969189, but the ids ahead of that
        // block differ, so the same id lands at a different index in each array.
        styleableAttrss1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
                16843071, 16843072, 16843699, 16843700, 16843840, 2130968656, 2130968657, 2130968658, 2130968725,
                2130968819, 2130968822, 2130968823, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017,
                2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025,
                2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969139, 2130969147, 2130969148,
                2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
                2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
                2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
                2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
                2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
                2130969200};
        styleableAttrst1 = new int[]{2130968825, 2130969361};
        // 112 entries, indices 0 to 111. Compared with styleableAttrsr1 it adds 16843189, 16843190
        // and 2130968934 and drops 2130969629, giving 110 + 3 - 1 = 112.
        styleableAttrsu1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968623, 2130968656, 2130968657, 2130968658, 2130968725, 2130968822, 2130968823, 2130968934,
                2130968947, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
                2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969027, 2130969028,
                2130969029, 2130969030, 2130969031, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151,
                2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
                2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
                2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
                2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
                2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192,
                2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969292, 2130969293, 2130969333,
                2130969357, 2130969605, 2130969607};
        styleableAttrsv1 = new int[]{2130969128, 2130969472};
        styleableAttrsw1 = new int[]{16842931, 2130969142, 2130969143, 2130969144, 2130969189, 2130969198, 2130969199};
        styleableAttrsx1 = new int[]{2130968632, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968917, 2130968919,
                2130968920};
        styleableAttrsy1 = new int[]{2130968630, 2130968631, 2130968655, 2130968782, 2130968952, 2130969049, 2130969453, 2130969555};
        styleableAttrsz1 = new int[]{2130968778, 2130968965, 2130968997, 2130969063, 2130969420, 2130969424};
        // Two entries; styleableAttrsT1 holds only the first of them, 2130968659. So index 0
        // returns the same id from both arrays, while index 1 is valid here only.
        styleableAttrsA1 = new int[]{2130968659, 2130968660};
        styleableAttrsD1 = new int[]{16842766, 2130968650, 2130968651, 2130968670, 2130968965, 2130968976, 2130969004, 2130969005,
                2130969063, 2130969073, 2130969271, 2130969376, 2130969392, 2130969408, 2130969411, 2130969420,
                2130969622};
        styleableAttrsT1 = new int[]{2130968659};
        styleableAttrsV1 = new int[]{2130969118, 2130969208};
        styleableAttrsY1 = new int[]{2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040};
        styleableAttrsZ1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969032, 2130969041, 2130969042, 2130969043,
                2130969612};
        styleableAttrsa2 = new int[]{16843017, 16843264, 2130969044};
        styleableAttrse2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        styleableAttrsf2 = new int[]{16843173, 16844052};
        styleableAttrsg2 = new int[]{2130968621, 2130968687, 2130968841, 2130968906, 2130969317, 2130969393, 2130969394, 2130969395,
                2130969631};
        styleableAttrsh2 = new int[]{2130969319, 2130969321, 2130969322};
        // 18 entries. Unlike styleableAttrsj2 and styleableAttrsl2 it includes 16843552 and
        // 16843553, so every id after 16843551 sits two places later here than in those arrays.
        styleableAttrsi2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968910, 2130969047, 2130969292, 2130969294, 2130969605, 2130969607};
        // 20 entries. It differs from styleableAttrsl2 only in its last four ids: here they run
        // 2130969633 to 2130969636, there 2130969632 to 2130969635. So index 16 gives 2130969633
        // here but 2130969632 in styleableAttrsl2.
        styleableAttrsj2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968910, 2130969047, 2130969292, 2130969294, 2130969605, 2130969607, 2130969633,
                2130969634, 2130969635, 2130969636};
        styleableAttrsk2 = new int[]{2130968910, 2130968947, 2130969047, 2130969126, 2130969294, 2130969333, 2130969335, 2130969336,
                2130969337, 2130969338, 2130969428, 2130969605};
        // Same length as styleableAttrsj2, and identical through index 15. Beyond that its ids are
        // one lower, as described at styleableAttrsj2, so code that switches between the two
        // arrays keeps the same indices but reads different ids from index 16 on.
        styleableAttrsl2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968910, 2130969047, 2130969292, 2130969294, 2130969605, 2130969607, 2130969632,
                2130969633, 2130969634, 2130969635};
        styleableAttrsm2 = new int[]{2130969047, 2130969294, 2130969295, 2130969296, 2130969310, 2130969312, 2130969313, 2130969609,
                2130969610, 2130969611};
        // 68 entries. Its run from 2130969147 to 2130969197 leaves out 2130969178 and 2130969189,
        // so in that stretch positions fall further behind the id values than in styleableAttrsr1.
        styleableAttrsn2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968656, 2130968657, 2130968658, 2130968725, 2130968822, 2130968823, 2130969147, 2130969148,
                2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
                2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
                2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
                2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969179, 2130969180, 2130969181,
                2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190,
                2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969270,
                2130969274, 2130969278, 2130969282};
        styleableAttrso2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968940, 2130968942, 2130969275, 2130969419};
        styleableAttrsp2 = new int[]{16842931, 16842996, 16842997, 16843137};
        styleableAttrsq2 = new int[]{2130969086, 2130969090};
        styleableAttrst2 = new int[]{16843436, 16843437};
        styleableAttrsu2 = new int[]{2130968643, 2130968644, 2130968645, 2130968646};
        styleableAttrsv2 = new int[]{2130969238, 2130969239, 2130969240, 2130969241, 2130969242};
        styleableAttrsw2 = new int[]{16843296};
        styleableAttrsy2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968849,
                2130968965, 2130969074, 2130969076, 2130969077, 2130969078, 2130969080, 2130969081, 2130969392,
                2130969408, 2130969411, 2130969475, 2130969476};
        styleableAttrsS2 = new int[]{2130968727, 2130969406, 2130969427};
        styleableAttrsW2 = new int[]{16843277, 2130968924, 2130968925, 2130968926, 2130968927, 2130969306, 2130969382, 2130969648,
                2130969649, 2130969650};
        styleableAttrsf3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969100, 2130969111, 2130969112, 2130969119,
                2130969120, 2130969124};
        styleableAttrsq3 = new int[]{16843237, 2130968716, 2130968729, 2130968731, 2130968732, 2130968733, 2130969392, 2130969408,
                2130969411, 2130969469, 2130969475, 2130969476};
        // styleableAttrsA3 and styleableAttrsD3 hold the same two ids but are separate objects.
        // styleableAttrsV4 holds only 2130969623, at index 0 there rather than index 1 as here.
        styleableAttrsA3 = new int[]{2130968700, 2130969623};
        styleableAttrsD3 = new int[]{2130968700, 2130969623};
        styleableAttrsG3 = new int[]{2130969408, 2130969411};
        styleableAttrsJ3 = new int[]{16843958, 16844159, 2130969207};
        // It differs from styleableAttrsJ3 only at index 0. Indices 1 and 2 give the same ids from
        // both arrays.
        styleableAttrsN3 = new int[]{16842804, 16844159, 2130969207};
        styleableAttrsR3 = new int[]{2130968766, 2130969127};
        styleableAttrsS3 = new int[]{2130969302};
        styleableAttrsU3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        styleableAttrsV3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968620, 2130968826,
                2130969080, 2130969081, 2130969309, 2130969417, 2130969591};
        styleableAttrsW3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969375, 2130969477};
        styleableAttrsX3 = new int[]{2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288};
        styleableAttrsY3 = new int[]{2130968623, 2130968947, 2130969291, 2130969293, 2130969333, 2130969605};
        styleableAttrsZ3 = new int[]{2130969311, 2130969314};
        styleableAttrsa4 = new int[]{2130968627, 2130968907, 2130969139, 2130969289, 2130969292, 2130969421};
        styleableAttrsb4 = new int[]{2130968928, 2130969140};
        styleableAttrsc4 = new int[]{2130969520, 2130969521, 2130969522};
        styleableAttrsd4 = new int[]{16842964, 16842973, 16843039, 2130968965, 2130969056, 2130969098, 2130969102, 2130969104,
                2130969105, 2130969106, 2130969107, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
                2130969116, 2130969117, 2130969121, 2130969124, 2130969276, 2130969408, 2130969411};
        styleableAttrse4 = new int[]{2130968763, 2130969518};
        styleableAttrsf4 = new int[]{2130968944, 2130968945, 2130968946, 2130969205, 2130969266, 2130969273, 2130969297, 2130969305,
                2130969315, 2130969592, 2130969593, 2130969594};
        styleableAttrsg4 = new int[]{16843126, 16843465, 2130969316};
        styleableAttrsh4 = new int[]{2130969466};
        styleableAttrsi4 = new int[]{16842972, 16843551, 2130969178, 2130969292, 2130969629};
        styleableAttrsj4 = new int[]{2130969261};
        styleableAttrsl4 = new int[]{2130969280, 2130969625};
        styleableAttrsm4 = new int[]{2130969318, 2130969324};
        styleableAttrsn4 = new int[]{16842948, 16842987, 16842993, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010,
                2130969141, 2130969391, 2130969452, 2130969458};
        styleableAttrso4 = new int[]{2130969094};
        styleableAttrsp4 = new int[]{2130968666};
        styleableAttrsr4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968768, 2130968817, 2130968930, 2130969052,
                2130969082, 2130969138, 2130969379, 2130969380, 2130969400, 2130969401, 2130969478, 2130969486,
                2130969630};
        styleableAttrss4 = new int[]{2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968850, 2130968851, 2130968852,
                2130968853, 2130968854};
        // 11 entries. Its first seven ids run from 2130968833 to 2130968839 without a gap, so for
        // indices 0 to 6 the id equals 2130968833 plus the index.
        styleableAttrsD4 = new int[]{2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130969408,
                2130969411, 2130969475, 2130969476};
        styleableAttrsE4 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969054, 2130969055, 2130969129, 2130969130,
                2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969564, 2130969565, 2130969566,
                2130969570, 2130969596, 2130969597, 2130969598, 2130969600};
        styleableAttrsF4 = new int[]{2130969449, 2130969450, 2130969451};
        styleableAttrsG4 = new int[]{16843039, 2130968611, 2130968624, 2130968647, 2130968650, 2130968651, 2130968965, 2130969267};
        styleableAttrsP4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969368};
        styleableAttrsQ4 = new int[]{16842960, 2130968824};
        styleableAttrsR4 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        styleableAttrsS4 = new int[]{16843161};
        styleableAttrsT4 = new int[]{2130968931};
        styleableAttrsU4 = new int[]{16843044, 16843045, 16843074, 2130969422, 2130969456, 2130969487, 2130969488, 2130969490,
                2130969561, 2130969562, 2130969563, 2130969595, 2130969602, 2130969603};
        styleableAttrsV4 = new int[]{2130969623};
        styleableAttrsW4 = new int[]{16842754, 16842994, 16843087};
        // 26 entries, indices 0 to 25. The ids run up from 2130969491 by one but skip 2130969514.
        // So for indices 0 to 22 the id is 2130969491 plus the index, and for 23 to 25 it is one
        // more: index 23 gives 2130969515.
        styleableAttrsX4 = new int[]{2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
                2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
                2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969515,
                2130969516, 2130969517};
        styleableAttrsY4 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969033, 2130969042, 2130969523, 2130969551};
        styleableAttrsm5 = new int[]{2130969549};
        // 63 entries, indices 0 to 62. That is the smallest length that admits every value from 0
        // to 62 that the constants above take.
        styleableAttrso5 = new int[]{16842766, 16842906, 16843088, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
                2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968855, 2130968856,
                2130968857, 2130968858, 2130968859, 2130968860, 2130968968, 2130968969, 2130968970, 2130968971,
                2130968972, 2130968973, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
                2130968985, 2130968989, 2130969058, 2130969059, 2130969060, 2130969061, 2130969066, 2130969067,
                2130969068, 2130969069, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969358,
                2130969359, 2130969360, 2130969372, 2130969373, 2130969374, 2130969408, 2130969411, 2130969461,
                2130969462, 2130969463, 2130969464, 2130969465, 2130969483, 2130969484, 2130969485};
        styleableAttrsy6 = new int[]{16842804, 2130968974, 2130968975};
        styleableAttrsC6 = new int[]{16842927, 16843072, 2130968694, 2130968776, 2130968777, 2130968827, 2130968828, 2130968829,
                2130968830, 2130968831, 2130968832, 2130969227, 2130969228, 2130969268, 2130969276, 2130969300,
                2130969301, 2130969368, 2130969479, 2130969480, 2130969481, 2130969573, 2130969575, 2130969576,
                2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582};
        styleableAttrsD6 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};
        // 11 entries: nine consecutive ids from 16843552 to 16843560, then 16843770 and 16843840.
        // The same eleven ids make up styleableAttrsi2's indices 1 to 11, so each one sits one
        // place earlier here.
        styleableAttrsE6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840};
        styleableAttrsF6 = new int[]{16842960, 2130968639, 2130968820, 2130968821, 2130968961, 2130969140, 2130969290, 2130969333,
                2130969459, 2130969604, 2130969606};
        styleableAttrsG6 = new int[]{2130968824, 2130969387, 2130969388, 2130969389, 2130969390};
        styleableAttrsH6 = new int[]{16842752, 16842970, 2130969320, 2130969323, 2130969553};
        styleableAttrsI6 = new int[]{16842964, 2130968650, 2130968651};
        styleableAttrsJ6 = new int[]{16842948};
        // This is the last assignment of the static block. Once it completes, class initialization
        // ends and every field above holds its final reference or value.
        styleableAttrsK6 = new int[]{16842960, 16842994, 16842995};
    }
}
