// Empty stand-in for the library class that ResultBase extends; nothing more.
package app.games;

class h_2 {
}
