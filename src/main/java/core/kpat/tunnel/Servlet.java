/*
 * Declares an empty class with no fields, methods or behavior.
 */
package core.kpat.tunnel;

public class Servlet
{
}
