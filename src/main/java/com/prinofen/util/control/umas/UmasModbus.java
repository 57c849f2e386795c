/*
 * Umas variant whose XactNumberSupported always returns false.
 */
package com.prinofen.util.control.umas;

public class UmasModbus extends Umas
{
 public boolean XactNumberSupported()
 {
   return(false);
 }
}
