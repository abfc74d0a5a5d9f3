/*
 * Declares a public class holding no fields, methods or explicit constructors.
 */
package unnamed;

public class StubClass {
}
