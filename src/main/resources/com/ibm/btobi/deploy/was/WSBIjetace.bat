#!/bin/sh
# Runs the JetAce tool of the application server to convert an EJB jar:
#   WSBIjetace.bat <server root> -f <JetAce descriptor>
# The tool is <server root>/bin/jetace; its return code is passed on.
root="$1"
shift
exec "$root/bin/jetace" "$@"
