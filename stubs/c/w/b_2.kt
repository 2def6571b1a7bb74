// Stand-in for a library type that can't be identified; no member of it is called.
package c.w

interface b_2<A, B>
