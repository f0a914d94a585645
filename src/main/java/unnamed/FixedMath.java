/*
 * Integer helpers for 16.16 fixed-point arithmetic, widening to long so products and shifted
 * dividends do not overflow.
 */
package unnamed;

public final class FixedMath {
  public static int mul(int a, int b) {
    return (int) (((long) a * b) >> 16);
  }

  public static int div(int a, int b) {
    // Equals (a << 16) / b; a zero b throws ArithmeticException.
    return (int) ((((long) a << 32) / b) >> 16);
  }

  public static int sqrt(int v) {
    // Newton's method from (v + 1.0) / 2 for eight rounds; for v = 4.0 the first round goes from
    // 2.5 to about 2.05.
    int x = v + (1 << 16) >> 1;
    int iter = 8;

    do {
      x = (int) (x + ((((long) v << 32) / x) >> 16) >> 1);
    } while (--iter != 0);
    return x;
  }

  // Angles are 16.16 fixed point: 411774 is about 2*pi, 102943 about pi/2.
  public static int sin(int angle) {
    angle %= 411774;
    boolean neg;
    if ((neg = angle < 0)) {
      angle = -angle;
    }
    // Folds the angle into 0 to pi/2 by symmetry, flipping the sign for the lower half-turn, then
    // evaluates an odd polynomial in the angle.
    if (angle >= 102943) {
      if (angle < 205887) {
        angle = 205887 - angle;
      } else if (angle < 308830) {
        angle -= 205887;
        neg ^= true;
      } else {
        angle = 411774 - angle;
        neg ^= true;
      }
    }
    int x = (int) (((long) angle * angle) >> 16);
    int y = (int) (((long) x * (-10881 + ((x * 498L) >> 16)) >> 16));
    y = (int) ((angle * (65536L + y)) >> 16);
    return neg ? -y : y;
  }

  public static int cos(int angle) {
    return sin(angle + 102943);
  }
}
