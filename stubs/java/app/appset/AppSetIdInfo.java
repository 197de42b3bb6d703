// Empty stand-in for the library type of the app set ID that AppSetClient's task delivers; nothing more.
package app.appset;

public class AppSetIdInfo {
}
