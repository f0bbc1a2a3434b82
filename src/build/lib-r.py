"""Write each library's R.java with only the symbols its AAR's R.txt lists, taking the ids from the
app's R.txt (aapt --output-text-symbols): far less for javac than aapt's --extra-packages copies.
usage: lib-r.py APP_R_TXT OUT_DIR PACKAGE=LIB_R_TXT...
"""
import os, re, sys

app_txt, out = sys.argv[1], sys.argv[2]
ids = {}   # (type, name) -> (java type, value)
for line in open(app_txt):
    m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)$', line.strip())
    if m:
        ids[(m.group(2), m.group(3))] = (m.group(1), m.group(4))

missing = 0
pkgs = {}   # package -> type -> name -> (java type, value); AARs sharing a package are merged
for arg in sys.argv[3:]:
    pkg, txt = arg.split('=', 1)
    by_type = pkgs.setdefault(pkg, {})
    for line in open(txt):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) ', line.strip() + ' ')
        if not m:
            continue
        key = (m.group(2), m.group(3))
        if key in ids:
            by_type.setdefault(key[0], {})[key[1]] = ids[key]
        else:
            missing += 1
for pkg, by_type in pkgs.items():
    d = os.path.join(out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for t in sorted(by_type):
            f.write('  public static final class %s {\n' % t)
            for name, (jt, val) in sorted(by_type[t].items()):
                f.write('    public static final %s %s = %s;\n' % (jt, name, val))
            f.write('  }\n')
        f.write('}\n')
if missing:
    print('lib-r.py: %d library symbols not in the app R.txt (left out)' % missing)
