/*
 * Checked exception that carries a rotation amount in a public field; the constructor that takes a
 * message also appends that amount to the message text.
 */
package kaos.spatial;

public class UnsatisfiedOrientationRelation extends Exception
{
   public double neededRotation;

   public UnsatisfiedOrientationRelation(double neededRotation)
   {
      this.neededRotation = neededRotation;
   }

   public UnsatisfiedOrientationRelation(String message, double neededRotation)
   {
      super(message + "; the needed rotation is: " + neededRotation);
      this.neededRotation = neededRotation;
   }
}
