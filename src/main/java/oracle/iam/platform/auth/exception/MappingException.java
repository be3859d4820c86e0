/*
 * Checked exception that may wrap a cause and adds no state.
 */
package oracle.iam.platform.auth.exception;

public class MappingException extends Exception
{
  public MappingException()
  {
  }

  public MappingException(Throwable cause)
  {
    super(cause);
  }
}
