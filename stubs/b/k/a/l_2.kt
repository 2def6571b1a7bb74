// Stand-in for a library type that can't be identified; no member of it is called.
package b.k.a

interface l_2<A, B>
