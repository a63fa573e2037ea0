"""Writes R.java for each library package from its AAR's R.txt, with the ids of the app's linked R.txt.
Usage: r_classes.py APP_R_TXT OUT_DIR PACKAGE=R_TXT..."""
import collections, os, sys

def symbols(path):
    table = collections.OrderedDict()
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table

linked = symbols(sys.argv[1])
for arg in sys.argv[3:]:
    package, r_txt = arg.split('=', 1)
    by_type = collections.OrderedDict()
    for (kind, name) in symbols(r_txt):
        if (kind, name) in linked:
            java_type, value = linked[(kind, name)]
            by_type.setdefault(kind, []).append((java_type, name, value.replace('{', '{ ').replace('}', ' }')))
    folder = os.path.join(sys.argv[2], *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as out:
        out.write('package %s;\n\npublic final class R {\n' % package)
        for kind, fields in by_type.items():
            out.write('  public static final class %s {\n' % kind)
            for java_type, name, value in fields:
                out.write('    public static final %s %s = %s;\n' % (java_type, name, value))
            out.write('  }\n')
        out.write('}\n')
