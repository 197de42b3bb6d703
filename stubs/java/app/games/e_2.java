// Empty stand-in for the library type that ModuleHolder holds; nothing more.
package app.games;

class e_2 {
}
