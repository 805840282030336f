/*
 * Prints "hello world" through Test.out as a minimal runnable check.
 */
package kaos.core.csi.testing;

public class HelloWorld extends Test {
  public static void main(String[] args) {
    out("hello world");
  }
}
