/**
 * Program entry point whose main method is empty, so running it does nothing.
 */
public class PAdder
{
  public static void main(String args[])
  {
  }
}
