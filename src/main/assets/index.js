// The index page links this script; the page needs no script of its own.
