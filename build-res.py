#!/usr/bin/env python3
"""AAR -> (classes, resources, R) for a plain Maven build. Run from the project dir after
`dependency:copy-dependencies -DincludeTypes=aar` has put the .aar files into target/aars.
1. extracts every AAR's classes.jar (+ libs/*.jar) into target/classes (so javac/kotlinc/surefire see them)
2. copies each AAR's res/ to target/aar-res/<aar>/, rewriting what Debian's aapt 10 cannot read
3. runs aapt2 (compile + one link) for app + libraries -> target/resources.ap_ and the app's R.java
4. writes tiny R stubs for each library package whose classes reference <pkg>/R$...
   (class R$attr extends com.example.app.R.attr: field lookups resolve through the superclass)"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

APP_PKG = 'com.taltato.gallery'
FW = os.environ.get('ANDROID_JAR', '/usr/share/android-framework-res/framework-res.apk')
T = 'target'; AARS = f'{T}/aars'; RES = f'{T}/aar-res'; GEN = f'{T}/generated-sources/r'
MIN_DROPPED_API = 30          # framework-res.apk is API 29: drop res dirs qualified -v30 and up

shutil.rmtree(RES, ignore_errors=True); shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(f'{T}/classes', exist_ok=True); os.makedirs(GEN, exist_ok=True)
libs = []  # (name, package, has_res)
for aar in sorted(glob.glob(f'{AARS}/*.aar')):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        for j in [n for n in names if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
            with zipfile.ZipFile(io.BytesIO(z.read(j))) as cj:
                cls = [e for e in cj.namelist() if e.endswith('.class') and not e.startswith('META-INF/')]
                cj.extractall(f'{T}/classes', cls)
                refs_r = any(pkg.replace('.', '/').encode() + b'/R$' in cj.read(e) for e in cls)
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        z.extractall(f'{AARS}/{name}', res)
    libs.append((name, pkg, bool(res), 'classes.jar' in names and refs_r))

# --- resource rewriting (aapt2-only syntax -> aapt1) ---
macros = {}
for f in glob.glob(f'{AARS}/*/res/values*/*.xml'):
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
def expand(m):
    v = macros[m.group(1)].strip()
    while v.startswith('@macro/'): v = macros[v[7:]].strip()
    return v
def dedup(m):  # an <attr> listed twice in one declare-styleable
    seen, out = set(), []
    for a in re.split(r'(?=<attr )', m.group(0)):
        n = re.match(r'<attr [^>]*name="([^"]+)"', a)
        if n and n.group(1) in seen: a = re.sub(r'^<attr [^>]*/>', '', a)
        elif n: seen.add(n.group(1))
        out.append(a)
    return ''.join(out)
LSTAR = 0x01010647   # android.R.attr.lStar (API 31): the API-29 framework-res lacks it, so aapt drops it
lstar_styleables = set()
def fix(t, layout):
    lstar_styleables.update(re.findall(r'<declare-styleable name="([^"]+)">(?:(?!</declare-styleable>).)*name="android:lStar"', t, re.S))
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)           # <id/> shorthand
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)                            # <macro> (aapt2 only)
    t = re.sub(r'@macro/([\w.]+)', expand, t)
    t = re.sub(r'(<attr )format="[^"]*" (name="android:)', r'\1\2', t)                    # re-declared android: attrs
    t = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', t)
    t = re.sub(r'<declare-styleable.*?</declare-styleable>', dedup, t, flags=re.S)
    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)                              # API 31 attr
    t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
    if layout: t = t.replace('"@id/', '"@+id/')                                           # forward id refs
    return t
S = ['-S', 'src/main/res']
for name, pkg, has_res, _ in libs:
    src = f'{AARS}/{name}/res'
    if not has_res: continue
    for root, _, files in os.walk(src):
        m = re.search(r'-v(\d+)$', root)
        if m and int(m.group(1)) >= MIN_DROPPED_API: continue
        out = root.replace(src, f'{RES}/{name}', 1); os.makedirs(out, exist_ok=True)
        for fn in files:
            p = os.path.join(root, fn)
            if fn.endswith('.xml'):
                open(os.path.join(out, fn), 'w', encoding='utf-8').write(
                    fix(open(p, encoding='utf-8').read(), '/layout' in root))
            else: shutil.copy(p, out)
    S += ['-S', f'{RES}/{name}']

# aapt 1 wants attr at type byte 0x01, but the code numbers anim at 0x7f01 and attr at 0x7f04:
# aapt2 (same Debian package) honours public.xml for every type. Each -S dir compiles to a flat zip.
FLAT = f'{T}/flat'; shutil.rmtree(FLAT, ignore_errors=True); os.makedirs(FLAT)
zips = []
for i, d in enumerate(S[1::2]):
    z = f'{FLAT}/{i:02d}.zip'
    subprocess.run(['aapt2', 'compile', '--dir', d, '-o', z], check=True)
    zips.append(z)
cmd = ['aapt2', 'link', '-o', f'{T}/resources.ap_', '-I', FW, '--manifest', 'src/main/AndroidManifest.xml',
       '--java', GEN, '--auto-add-overlay', '--no-version-vectors', '--warn-manifest-validation',
       '--min-sdk-version', '24', '--target-sdk-version', '34', '-A', 'src/main/assets']
for z in zips[1:] + zips[:1]:  # libraries first, the app's own resources last (they win)
    cmd += ['-R', z]
print('aapt2 link ... (%d resource dirs)' % len(zips), flush=True)
subprocess.run(cmd, check=True)

# --- app R: make nested classes extendable; library R = subclasses ---
rj = f'{GEN}/{APP_PKG.replace(".", "/")}/R.java'
r = open(rj).read().replace('public static final class', 'public static class')
for name in sorted(lstar_styleables):  # give library code its <styleable>_android_lStar index back
    m = re.search(r'public static final int\[\] %s=\{([^}]*)\};' % name, r)
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-f]+', m.group(1))]
    new = sorted(ids + [LSTAR])
    r = r[:m.start(1)] + '\n      ' + ', '.join('0x%08x' % v for v in new) + '\n    ' + r[m.end(1):]
    r = re.sub(r'(public static final int %s_\w+)=(\d+);' % name, lambda f: '%s=%d;' % (f.group(1), new.index(ids[int(f.group(2))])), r)
    r = r.replace('public static final int[] %s={' % name, 'public static final int %s_android_lStar=%d;\n    public static final int[] %s={' % (name, new.index(LSTAR), name), 1)
open(rj, 'w').write(r)
types = re.findall(r'public static class (\w+)', r)
for _, pkg, _, refs in libs:
    if not refs or pkg == APP_PKG: continue
    d = f'{GEN}/{pkg.replace(".", "/")}'; os.makedirs(d, exist_ok=True)
    body = ''.join(f'  public static final class {t} extends {APP_PKG}.R.{t} {{}}\n' for t in types)
    open(f'{d}/R.java', 'w').write(f'package {pkg};\npublic final class R {{\n{body}}}\n')
print('R stubs:', sorted(p for _, p, _, refs in libs if refs))
