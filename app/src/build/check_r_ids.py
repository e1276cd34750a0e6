"""Build check: every resource that aapt wrote keeps the id that the committed R gives it.

Usage: check_r_ids.py <R.java written by aapt -J> <committed R.java>
Fails when a name that both define has another value, or when a name that only aapt knows takes an
id that the committed R gives to another resource.
"""
import re
import sys


def read_ids(path):
    ids, cls = {}, None
    for line in open(path, encoding='utf-8'):
        match = re.match(r'\s*public static final class (\w+)', line)
        if match:
            cls = match.group(1)
        match = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if match:
            ids[cls + '.' + match.group(1)] = int(match.group(2), 0)
    return ids


written, committed = read_ids(sys.argv[1]), read_ids(sys.argv[2])
taken = dict((value, name) for name, value in committed.items() if value >= 0x7f000000)
errors = []
for name, value in sorted(written.items()):
    if name in committed and value != committed[name]:
        errors.append('%s: aapt 0x%08x, committed R 0x%08x' % (name, value, committed[name]))
    elif name not in committed and value in taken:
        errors.append('%s: aapt 0x%08x, which the committed R gives to %s' % (name, value, taken[value]))
print('\n'.join(errors + ['R ids: %d written by aapt, %d wrong' % (len(written), len(errors))]))
sys.exit(1 if errors else 0)
