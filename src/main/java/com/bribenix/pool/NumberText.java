/*
 * Shows a fixed prefix followed by a right-aligned number in a fixed count of digit cells, and
 * passes itself to TextSprite as the CharSequence it draws. setValue rewrites the digit buffer
 * from the right, and charAt and length read the prefix and then that buffer, so the drawn text
 * follows the buffer without building new strings.
 */
package com.bribenix.pool;

public final class NumberText extends TextSprite implements CharSequence {
  private CharSequence prefix;
  
  /**
   * The digits for the number. The capacity determines the max number of digits.
   * Empty positions are filled with spaces, unless zero padding is on.
   */
  private char[] digits;
  
  /**
   * The text currently shown.
   */
  private CharSequence displayed;
  
  private int value = -1;
  
  private int digitCount;
  
  private boolean zeroPadded = true;
  
  public NumberText(CharSequence prefixString, NumberFont font, int maxDigits) {
    super(font);
    prefix = prefixString;
    digits = new char[maxDigits];
    digitCount = maxDigits;
    
    setValue(0);
  }
  
  public int getValue() {
    return value;
  }

  public void setValue(int number) {
    if (number == value) {
      // For the same value, it only restores this object as the shown text after setText replaced
      // it.
      if (displayed != this) {
        displayed = this;
        setString(this);
      }
      return;
    }
    
    value = number;
    
    // With 10 cells and no padding, 305 writes '5', '0' and '3' into the last three cells and
    // stops there; the remaining cells then become spaces.
    int i = 0;
    for (; i < digitCount; i++){
      digits[digitCount - 1 - i] = (char)('0' + (number % 10));
      number /= 10;

      if (!zeroPadded && number == 0)
        break;
    }

    for (i++; i < digitCount; i++)
      digits[digitCount - 1 - i] = ' ';

    displayed = this;
    setString(this);
  }
  
  public void disableZeroPadding() {
    if (zeroPadded){
      zeroPadded = false;
      // Lowering value first makes the next setValue see a different number, so the buffer is
      // rewritten with blanks in place of leading zeros.
      value--;
      setValue(value + 1);
    }
  }
  
  public void setText(CharSequence displayText) {
    displayed = displayText;
    setString(displayText);
  }

  @Override
  public char charAt(int index) {
    if (index < prefix.length())
      return prefix.charAt(index);
    return digits[index - prefix.length()];
  }

  @Override
  public int length() {
    return prefix.length() + digitCount;
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    throw new UnsupportedOperationException();
  }
}
