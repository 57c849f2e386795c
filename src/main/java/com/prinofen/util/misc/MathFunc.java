package com.prinofen.util.misc;

public final class MathFunc {

  /**
   *
   * lcm of all integers from 1 to i
   *
   * @param i int
   * @return int
   */
  public static int lcm(int i){
    int t = i;
    // For i <= 2 the loop never runs and i itself is returned; lcm(4) = lcm(lcm(4,3),2) = 12.
    for (int j=i-1; j>1; j--)
      t = lcm(t,j);
    return t; }



  /**
   *
   * lcm
   *
   * @param t int
   * @param i int
   * @return int
  */
  public static int lcm(int t, int i) {
    // Dividing before multiplying keeps the intermediate smaller: lcm(4,6) = (4/2)*6 = 12.
    return (t/gcd(t,i))*i; }



  /**
   *
   * gcd
   *
   * @param t int
   * @param i int
   * @return int
   */
  public static int gcd(int t, int i) {
    if (i == 0)
      return t;
    return gcd(i,t%i); }
}
