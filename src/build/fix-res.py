"""Copy an AAR's res/ folder, rewriting what Debian's aapt (v1, Android 10 = API 29) cannot read.
usage: fix-res.py SRC_RES DST_RES FRAMEWORK_RES_LIST
FRAMEWORK_RES_LIST: lines like android:attr/alpha, from `aapt dump resources framework-res.apk`.
 - folders qualified -vNN with NN > 29 are dropped (they reference API 30+ framework resources)
 - <macro name="x">v</macro> (aapt2 only): definition dropped, @macro/x replaced by v
 - <dimen name="x">30%</dimen> (aapt2 only)        -> <item name="x" type="dimen" format="fraction">30%</item>
 - <id name="x"/> (aapt2 form)                    -> <item type="id" name="x"/>
 - "@id/x" in layouts and other non-values XML    -> "@+id/x" (aapt v1 rejects forward @id refs)
 - in a declare-styleable: an attr listed twice -> once; <attr format=".." name="android:x"/> -> <attr name="android:x"/>
 - android:x unknown to API 29, in a declare-styleable -> local <attr name="android_x"/> (defined once in
   values/zz-android-compat-attrs.xml), so the R field
   (Styleable_android_x) that library bytecode reads still exists
 - android:x unknown to API 29: dropped as an XML attribute and as a style <item>
"""
import os, re, shutil, sys

src, dst, fwlist = sys.argv[1], sys.argv[2], sys.argv[3]
FW = set(l.strip() for l in open(fwlist))
API29 = os.environ.get('FIXRES_API29', '1') == '1'   # FIXRES_API29=0: only the aapt2-syntax fixes (for sets that need no API-29 rewriting)
def known(kind, name):
    return not API29 or f'android:{kind}/{name}' in FW

shutil.rmtree(dst, ignore_errors=True)
def ignore(d, names):
    out = []
    for n in names:
        m = re.search(r'-v(\d+)$', n)
        if API29 and d == src and m and int(m.group(1)) > 29:
            out.append(n)
    return out
shutil.copytree(src, dst, ignore=ignore)

ATTR = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)\s*', re.S)
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
ITEM = re.compile(r'<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)\s*', re.S)
XMLATTR = re.compile(r'\s+android:(\w+)="[^"]*"')

LOCAL = {}   # android_x -> format, defined once in values/zz-android-compat-attrs.xml
ANYFMT = 'reference|string|integer|boolean|color|float|dimension|fraction'

def dedupe(m):
    seen = set()
    def keep(a):
        name = a.group(1)
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):   # android attrs are only referenced, never (re)defined
            short = name[8:]
            if not known('attr', short):
                fm = re.search(r'format="([^"]+)"', a.group(0))
                if fm or short not in LOCAL:
                    LOCAL[short] = fm.group(1) if fm else LOCAL.get(short, ANYFMT)
                return '<attr name="android_%s"/>' % short
            return '<attr name="%s"/>' % name
        return a.group(0)
    return m.group(1) + ATTR.sub(keep, m.group(2)) + m.group(3)

def item(m):
    return m.group(0) if known('attr', m.group(1)) else ''

def xmlattr(m):
    return m.group(0) if known('attr', m.group(1)) else ''

# aapt2 <macro name="x">text</macro>: drop the definition and paste its text wherever @macro/x is used
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
MACROS = {}
for d in os.listdir(dst):
    if d.startswith('values'):
        for f in os.listdir(os.path.join(dst, d)):
            if f.endswith('.xml'):
                for m in MACRO.finditer(open(os.path.join(dst, d, f), encoding='utf-8').read()):
                    MACROS[m.group(1)] = m.group(2).strip()
def unmacro(t):
    if not MACROS:
        return t
    t = MACRO.sub('', t)
    for _ in range(5):   # macros may name macros
        t2 = re.sub(r'@macro/(\w+)', lambda m: MACROS.get(m.group(1), m.group(0)), t)
        if t2 == t:
            break
        t = t2
    return t

for d in os.listdir(dst):
    for f in os.listdir(os.path.join(dst, d)):
        p = os.path.join(dst, d, f)
        if not f.endswith('.xml'):
            continue
        s = open(p, encoding='utf-8').read()
        if d.startswith('values'):
            t = re.sub(r'<id(\s)', r'<item type="id"\1', s).replace('</id>', '</item>')
            t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)   # aapt2 allows 30% in a dimen
            t = STYLEABLE.sub(dedupe, t)
            t = ITEM.sub(item, t)
        else:
            t = s.replace('"@id/', '"@+id/')
            t = XMLATTR.sub(xmlattr, t)
        t = unmacro(t)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)

if LOCAL:
    os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
    with open(os.path.join(dst, 'values', 'zz-android-compat-attrs.xml'), 'w') as out:
        out.write('<resources>\n')
        for k, v in sorted(LOCAL.items()):
            out.write('  <attr name="android_%s" format="%s"/>\n' % (k, v))
        out.write('</resources>\n')
