// Empty stand-in for the library task type that app/appset/AppSetClient returns; nothing more.
package tasks;

public class Task<T> {
}
