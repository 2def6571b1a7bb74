// Stand-in for a library type that can't be identified; no member of it is called.
package b.f.a

interface d
