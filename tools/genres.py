#!/usr/bin/env python3
"""Adds to src/main/res each resource that the sources name (R.<type>.<name>) and that neither the
app's res nor a served AAR's res holds, in its plainest working form. It never changes a resource
that exists, so resources written by hand stay as they are.

- layouts hold the views that the classes naming them look up (findViewById, getView, the
  data-binding classes), each of the class that the code casts it to; ids all go in values/ids.xml;
- strings read their name as words, with %N$s for each argument the code formats into them;
- each layout's views are sized by size_views (below), which `genres.py --sizes` also applies to
  every layout this script made, in place;
- drawables and mipmaps are small solid PNGs, a colour each (an animation-list where the code
  casts to AnimationDrawable); colours, dimensions, styles, anims, arrays and styleables plain.
Run from the project root after `mvn -f libs/pom.xml install` (it reads libs/target/aar/*/res).
"""
import os, re, struct, zlib, hashlib, glob, collections

ROOT = os.getcwd()
SRC = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs')]
RES = os.path.join(ROOT, 'src/main/res')
APP_R = ('com.welbefen.kit', 'com.welbefen.client', 'unnamed', 'com.dalletia', 'com.norbetix.sdk')

WIDGETS = {'View', 'TextView', 'EditText', 'Button', 'ImageView', 'ImageButton', 'CheckBox',
           'RadioButton', 'RadioGroup', 'Switch', 'ToggleButton', 'ProgressBar', 'SeekBar', 'RatingBar',
           'ListView', 'GridView', 'ScrollView', 'HorizontalScrollView', 'LinearLayout', 'RelativeLayout',
           'FrameLayout', 'TableLayout', 'TableRow', 'WebView', 'ViewStub', 'Spinner', 'ViewFlipper',
           'CheckedTextView', 'AutoCompleteTextView', 'MultiAutoCompleteTextView', 'ExpandableListView',
           'SurfaceView', 'TextureView', 'VideoView', 'Chronometer', 'DatePicker', 'TimePicker',
           'NumberPicker', 'CalendarView', 'TextClock', 'Space', 'GridLayout', 'ViewAnimator',
           'ViewSwitcher', 'ImageSwitcher', 'TextSwitcher', 'AbsoluteLayout', 'SearchView', 'Toolbar',
           'QuickContactBadge', 'ZoomButton', 'MediaController'}
ABSTRACT = {'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView',
            'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner',
            'ViewParent': 'FrameLayout'}
KNOWN_PKG = {'RecyclerView': 'androidx.recyclerview.widget.RecyclerView',
             'ViewPager': 'androidx.viewpager.widget.ViewPager',
             'NestedScrollView': 'androidx.core.widget.NestedScrollView',
             'SwipeRefreshLayout': 'FrameLayout', 'CardView': 'androidx.cardview.widget.CardView',
             'ConstraintLayout': 'androidx.constraintlayout.widget.ConstraintLayout'}
PALETTE = [(0x42, 0x85, 0xF4), (0xDB, 0x44, 0x37), (0x0F, 0x9D, 0x58), (0xF4, 0xB4, 0x00),
           (0xAB, 0x47, 0xBC), (0x00, 0xAC, 0xC1), (0xFF, 0x70, 0x43), (0x9E, 0x9D, 0x24),
           (0x5C, 0x6B, 0xC0), (0xF0, 0x62, 0x92), (0x00, 0x89, 0x7B), (0x8D, 0x6E, 0x63)]


def sources():
    for base in SRC:
        for dp, dn, fn in os.walk(base):
            for f in fn:
                if f.endswith(('.java', '.kt')):
                    p = os.path.join(dp, f)
                    yield p, open(p, encoding='utf-8', errors='replace').read()


MARK = '<!-- made by tools/genres.py: the views the code looks up -->'


def existing():
    """Names by type in the app's res and every AAR's res (layouts this script made don't count)."""
    have = collections.defaultdict(set)
    dirs = [RES] + glob.glob(os.path.join(ROOT, 'libs/target/aar/*/res'))
    for d in dirs:
        for sub in glob.glob(os.path.join(d, '*')):
            t = os.path.basename(sub).split('-')[0]
            for f in glob.glob(os.path.join(sub, '*')):
                if t == 'values':
                    s = open(f, encoding='utf-8', errors='replace').read()
                    for tag, name in re.findall(r'<(\w[\w-]*)\b[^>]*?\bname="([^"]+)"', s):
                        kind = {'string-array': 'array', 'integer-array': 'array', 'item': None,
                                'declare-styleable': 'styleable'}.get(tag, tag)
                        if kind is None:
                            m = re.search(r'<item\b[^>]*\bname="%s"[^>]*\btype="(\w+)"' % re.escape(name), s) or \
                                re.search(r'<item\b[^>]*\btype="(\w+)"[^>]*\bname="%s"' % re.escape(name), s)
                            kind = m.group(1) if m else None
                        if kind:
                            have[kind].add(name.replace('.', '_'))
                elif not (d == RES and t == 'layout' and MARK in open(f, encoding='utf-8', errors='replace').read(300)):
                    have[t].add(os.path.basename(f).split('.')[0])
    return have


def png(path, rgb, size=16):
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def colour_of(name):
    n = name.lower()
    if 'white' in n or n.endswith('_bg') or 'background' in n:
        return (0xFF, 0xFF, 0xFF) if 'white' in n else (0xF5, 0xF5, 0xF5)
    if 'black' in n:
        return (0, 0, 0)
    if 'text' in n or 'font' in n:
        return (0x33, 0x33, 0x33)
    if 'gray' in n or 'grey' in n or 'line' in n or 'divider' in n:
        return (0xCC, 0xCC, 0xCC)
    if 'red' in n:
        return (0xE5, 0x39, 0x35)
    if 'transparent' in n:
        return None
    return PALETTE[int(hashlib.md5(name.encode()).hexdigest(), 16) % len(PALETTE)]


def words(name):
    parts = [p for p in name.split('_') if p and p not in ('mx', 'client', 'tv', 'btn', 'txt', 'str')]
    text = ' '.join(parts) or name
    return text[0].upper() + text[1:]


def xml_escape(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace("'", "\\'")


def main():
    have = existing()
    refs = collections.defaultdict(set)
    files = {}
    for p, s in sources():
        files[p] = s
        for m in re.finditer(r'(?<![\w$])((?:[a-z]\w*\s*\.\s*)+)?\bR\s*\.\s*(\w+)\s*\.\s*(\w+)', s):
            pkg = re.sub(r'\s', '', m.group(1) or '').rstrip('.')
            if pkg and pkg not in APP_R:
                continue
            refs[m.group(2)].add(m.group(3))
    missing = {t: sorted(n for n in names if n not in have[t]) for t, names in refs.items()}
    values = collections.defaultdict(list)

    # strings, with a placeholder for each argument formatted into them
    nargs = collections.defaultdict(int)
    for s in files.values():
        for m in re.finditer(r'getString\(\s*R\.string\.(\w+)\s*,', s):
            depth, i, n = 0, m.end(), 1
            while i < len(s):
                c = s[i]
                if c in '([{':
                    depth += 1
                elif c in ')]}':
                    if depth == 0:
                        break
                    depth -= 1
                elif c == ',' and depth == 0:
                    n += 1
                i += 1
            nargs[m.group(1)] = max(nargs[m.group(1)], n)
        for m in re.finditer(r'String\.format\(\s*(?:[\w.()]*\.)?getString\(\s*R\.string\.(\w+)\s*\)', s):
            nargs[m.group(1)] = max(nargs[m.group(1)], 1)
    for n in missing.get('string', []):
        text = xml_escape(words(n)) + ''.join(' %%%d$s' % (i + 1) for i in range(nargs[n]))
        values['strings'].append('    <string name="%s">%s</string>' % (n, text))
    for n in missing.get('plurals', []):
        values['strings'].append('    <plurals name="%s">\n        <item quantity="one">%s %%d</item>\n'
                                 '        <item quantity="other">%s %%d</item>\n    </plurals>' % (n, words(n), words(n)))

    for n in missing.get('color', []):
        c = colour_of(n)
        values['colors'].append('    <color name="%s">%s</color>' % (n, '#00000000' if c is None else '#FF%02X%02X%02X' % c))

    for n in missing.get('dimen', []):
        m = re.search(r'(\d+)(?:_?(dp|sp|px))?$', n) or re.search(r'(\d+)', n)
        unit = 'sp' if ('text' in n or 'font' in n or (m and m.group(0).endswith('sp'))) else 'dp'
        values['dimens'].append('    <dimen name="%s">%s%s</dimen>' % (n, m.group(1) if m else '12', unit))

    for n in missing.get('id', []):
        values['ids'].append('    <item type="id" name="%s"/>' % n)

    for n in missing.get('style', []):
        low = n.lower()
        parent = ''
        if 'anim' in low:
            values['styles'].append('    <style name="%s">\n        <item name="android:windowEnterAnimation">@android:anim/fade_in</item>\n'
                                    '        <item name="android:windowExitAnimation">@android:anim/fade_out</item>\n    </style>' % n)
            continue
        if 'dialog' in low or 'toast' in low:
            parent = ' parent="Theme.AppCompat.Light.Dialog"'
        elif 'theme' in low:
            parent = ' parent="Theme.AppCompat.Light.NoActionBar"'
        values['styles'].append('    <style name="%s"%s />' % (n, parent))

    for n in missing.get('array', []):
        values['arrays'].append('    <string-array name="%s">\n        <item>%s</item>\n    </string-array>' % (n, words(n)))

    # styleables: attrs with the format their reads show; attrs a library defines are only named
    styl = refs.get('styleable', set())
    groups = sorted(x for x in styl if not any(x.startswith(y + '_') for y in styl if y != x))
    fmt = {}
    for s in files.values():
        for getter, name in re.findall(r'\.(get\w+)\(\s*R\.styleable\.(\w+)', s):
            f = ('color' if 'Color' in getter else 'dimension' if 'Dimension' in getter or 'Layout' in getter
                 else 'boolean' if 'Boolean' in getter else 'integer' if 'Int' in getter
                 else 'float' if 'Float' in getter else 'reference' if 'Resource' in getter or 'Drawable' in getter
                 else 'string')
            fmt[name] = f
    declared_attrs = set(have['attr'])
    for g in groups:
        if g in have['styleable']:
            continue
        lines = ['    <declare-styleable name="%s">' % g]
        for a in sorted(x for x in styl if x.startswith(g + '_')):
            an = a[len(g) + 1:]
            if an in declared_attrs:
                lines.append('        <attr name="%s" />' % an)
            else:
                lines.append('        <attr name="%s" format="%s" />' % (an, fmt.get(a, 'string')))
                declared_attrs.add(an)
        lines.append('    </declare-styleable>')
        values['attrs'].append('\n'.join(lines))

    for kind, items in values.items():
        path = os.path.join(RES, 'values', '%s_generated.xml' % kind)
        old = open(path).read().rsplit('</resources>', 1)[0] if os.path.exists(path) else \
            '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
        open(path, 'w').write(old + '\n'.join(items) + '\n</resources>\n')

    # drawables and mipmaps
    anim_cast = set(re.findall(r'\(AnimationDrawable\)[^;]{0,80}R\.drawable\.(\w+)', '\n'.join(files.values())))
    for t in ('drawable', 'mipmap'):
        for n in missing.get(t, []):
            c = colour_of(n) or (0xEE, 0xEE, 0xEE)
            if n in anim_cast:
                png(os.path.join(RES, 'drawable', n + '_frame.png'), c)
                open(os.path.join(RES, 'drawable', n + '.xml'), 'w').write(
                    '<?xml version="1.0" encoding="utf-8"?>\n<animation-list xmlns:android="http://schemas.android.com/apk/res/android">\n'
                    '    <item android:drawable="@drawable/%s_frame" android:duration="100" />\n</animation-list>\n' % n)
            else:
                png(os.path.join(RES, t, n + '.png'), c)

    for n in missing.get('anim', []):
        a, b = ('0', '1') if ('in' in n.split('_') or 'up' in n.split('_')) else ('1', '1') if 'no' in n.split('_') else ('1', '0')
        os.makedirs(os.path.join(RES, 'anim'), exist_ok=True)
        open(os.path.join(RES, 'anim', n + '.xml'), 'w').write(
            '<?xml version="1.0" encoding="utf-8"?>\n<alpha xmlns:android="http://schemas.android.com/apk/res/android"\n'
            '    android:duration="200" android:fromAlpha="%s" android:toAlpha="%s" />\n' % (a, b))

    write_layouts(files, missing.get('layout', []))


def resolve(simple, src, pkg_of_file):
    simple = simple.split('<')[0].strip()
    if simple in ABSTRACT:
        return ABSTRACT[simple]
    if '.' in simple and simple[0].islower():
        return simple
    outer = simple.split('.')[0]
    m = re.search(r'^import\s+([\w.]+\.%s)\s*;' % re.escape(outer), src, re.M)
    if m:
        full = m.group(1) + simple[len(outer):]
    elif simple in WIDGETS:
        return simple
    elif simple in KNOWN_PKG:
        return KNOWN_PKG[simple]
    else:
        full = pkg_of_file + '.' + simple
    if full.startswith(('android.widget.', 'android.view.', 'android.webkit.')):
        last = full.rsplit('.', 1)[1]
        return ABSTRACT.get(last, last)
    # nested class names are written Outer$Inner in layouts
    parts = full.split('.')
    i = next((k for k, p in enumerate(parts) if p[:1].isupper()), len(parts) - 1)
    cls = '.'.join(parts[:i + 1]) + ''.join('$' + p for p in parts[i + 1:])
    path = os.path.join(SRC[0], *parts[:i + 1]) + '.java'
    if os.path.exists(path):
        body = open(path, encoding='utf-8', errors='replace').read()
        if re.search(r'\b(abstract\s+class|interface)\s+%s\b' % re.escape(parts[i]), body):
            return 'FrameLayout'
    return cls


def write_layouts(files, names):
    if not names:
        return
    want = set(names)
    by_layout = collections.defaultdict(dict)
    root_of = {}
    named = {}
    for p, s in files.items():
        named[os.path.basename(p).split('.')[0]] = set(re.findall(r'R\.layout\.(\w+)', s)) & want
    users = collections.defaultdict(set)
    for p, s in files.items():
        for cls in set(re.findall(r'\b([A-Z]\w+)\b', s)):
            if cls in named and named[cls] == set() and cls != os.path.basename(p).split('.')[0]:
                users[cls] |= named[os.path.basename(p).split('.')[0]]
    for p, s in files.items():
        cls = os.path.basename(p).split('.')[0]
        layouts = named[cls] or users.get(cls, set())
        if not layouts:
            continue
        s = s.replace('android.R.', 'android_R_')
        pkg = (re.search(r'^package\s+([\w.]+)', s, re.M) or re.search(r'x', 'x')).group(1) if re.search(r'^package\s+([\w.]+)', s, re.M) else ''
        types = {}
        decl = dict((v, t) for t, v in re.findall(r'\b([A-Z][\w.]*(?:<[^;=(){}]*>)?)\s+(\w+)\s*[;=,)]', s))
        decl.update((v, t) for v, t in re.findall(r'\b(?:val|var)\s+(\w+)\s*:\s*([A-Z][\w.]*)', s))
        # casts, also to a qualified name, of a call in parentheses or on a receiver split over lines
        for t, i in re.findall(r'\(\s*((?:[a-z]\w*\.)*[A-Z][\w.]*(?:<[^()]*>)?)\s*\)\s*\(?\s*(?:[\w.()\[\]]*?\s*\.\s*)?(?:findViewById|getView)\(\s*(?:[\w.]*\.)?R\.id\.(\w+)\s*\)', s):
            types.setdefault(i, t)
        for t, i in re.findall(r'(?:findViewById|getView)<\s*([A-Z][\w.]*)\s*>\(\s*(?:[\w.]*\.)?R\.id\.(\w+)', s):
            types.setdefault(i, t)
        # a local declared with the lookup, then a name assigned it (its declared type)
        for t, i in re.findall(r'\b([A-Z][\w.]*)\s+\w+\s*=\s*(?:[\w.()\[\]]*?\s*\.\s*)?(?:findViewById|getView)\(\s*(?:[\w.]*\.)?R\.id\.(\w+)\s*\)', s):
            types.setdefault(i, t)
        for v, i in re.findall(r'(\w+)\s*=\s*(?:[\w.()\[\]]*\.)?(?:findViewById|getView)\(\s*(?:[\w.]*\.)?R\.id\.(\w+)\s*\)', s):
            if v in decl:
                types.setdefault(i, decl[v])
        for m, i in re.findall(r'\.(setText|setTextColor|setImageResource|setImageDrawable|setImageBitmap|setChecked)\(\s*R\.id\.(\w+)', s):
            types.setdefault(i, 'TextView' if m.startswith('setText') else 'CheckBox' if m == 'setChecked' else 'ImageView')
        for i in re.findall(r'(?:findViewById|getView)\(\s*(?:[\w.]*\.)?R\.id\.(\w+)', s):
            types.setdefault(i, 'View')
        for l in layouts:
            for i, t in types.items():
                # a type that the code casts to wins over another file's plain lookup
                if by_layout[l].get(i, 'View') == 'View':
                    by_layout[l][i] = resolve(t, s, pkg)
        # data-binding classes: the root type and tag, and each view with an id
        if p.endswith('BindingImpl.java'):
            l = next(iter(layouts))
            root_of[l] = re.search(r'this\.mboundView0 = \(([\w.]+)\)', s).group(1) if 'mboundView0 = (' in s else 'LinearLayout'
            slot = dict((int(k), i) for i, k in re.findall(r'sViewsWithIds\.put\(R\.id\.(\w+),\s*(\d+)\)', s))
            for t, k in re.findall(r'\(([\w.]+)\)\s*bindings\[(\d+)\]', s):
                if int(k) in slot:
                    by_layout[l][slot[int(k)]] = resolve(t, s, pkg)
    os.makedirs(os.path.join(RES, 'layout'), exist_ok=True)
    for l in sorted(want):
        views = by_layout.get(l, {})
        root = resolve(root_of[l], '', '') if l in root_of else 'LinearLayout'
        tag = '\n    android:tag="layout/%s_0"' % l if l in root_of else ''
        orient = '\n    android:orientation="vertical"' if root == 'LinearLayout' else ''
        body = []
        for i, t in sorted(views.items()):
            tagname, cls = (t, '') if '$' not in t else ('view', ' class="%s"' % t)
            text = '\n        android:text="%s"' % xml_escape(words(i)) if t in ('Button',) else ''
            body.append('    <%s%s\n        android:id="@id/%s"\n        android:layout_width="match_parent"\n'
                        '        android:layout_height="wrap_content"%s />' % (tagname, cls, i, text))
        open(os.path.join(RES, 'layout', l + '.xml'), 'w').write(size_views(
            '<?xml version="1.0" encoding="utf-8"?>\n' + MARK + '\n<%s xmlns:android="http://schemas.android.com/apk/res/android"\n'
            '    android:layout_width="match_parent"\n    android:layout_height="match_parent"%s%s>\n%s\n</%s>\n'
            % (root, orient, tag, '\n'.join(body), root)))


# Lists and content views: a screen's list, pager, scroller, web page or video takes the room left.
CONTENT = {'ListView', 'GridView', 'ExpandableListView', 'AbsListView', 'ScrollView', 'WebView',
           'VideoView', 'SurfaceView', 'TextureView', 'androidx.recyclerview.widget.RecyclerView',
           'androidx.viewpager.widget.ViewPager', 'androidx.viewpager2.widget.ViewPager2',
           'androidx.core.widget.NestedScrollView'}


def is_content(cls, seen=()):
    """Whether the class is one of CONTENT, or a class of the sources that extends one."""
    if cls in CONTENT or cls.replace('android.widget.', '').replace('android.view.', '').replace('android.webkit.', '') in CONTENT:
        return True
    parts = cls.replace('$', '.').split('.')
    path = next((os.path.join(b, *parts) + '.java' for b in SRC if os.path.exists(os.path.join(b, *parts) + '.java')), None)
    if not path or cls in seen:
        return False
    body = open(path, encoding='utf-8', errors='replace').read()
    m = re.search(r'\bclass\s+%s\b[^{]*?\bextends\s+([\w.]+)' % re.escape(parts[-1]), body)
    if not m:
        return False
    sup = m.group(1)
    if '.' not in sup:
        imp = re.search(r'^import\s+([\w.]+\.%s)\s*;' % re.escape(sup), body, re.M)
        pkg = '.'.join(parts[:-1])
        sup = imp.group(1) if imp else KNOWN_PKG.get(sup, sup) if sup in WIDGETS or sup in KNOWN_PKG or sup in CONTENT else pkg + '.' + sup
    return is_content(sup, seen + (cls,))


def source(cls):
    """The text of a class of the sources, by its full name, or None."""
    parts = cls.replace('$', '.').split('.')
    path = next((os.path.join(b, *parts) + '.java' for b in SRC if os.path.exists(os.path.join(b, *parts) + '.java')), None)
    return open(path, encoding='utf-8', errors='replace').read() if path else None


def draws_only_background(cls, seen=()):
    """Whether the class is a class of the sources that extends View itself, through classes that
    neither measure nor draw themselves: it shows only its background (a divider, a coloured band)."""
    body = None if cls in seen else source(cls)
    if not body or 'onMeasure(' in body or 'onDraw(' in body:
        return False
    sup = superclass(cls)
    if sup in ('View', 'android.view.View'):
        return True
    return bool(sup) and draws_only_background(sup, seen + (cls,))


# Image views: ImageView, ImageButton and the sources' classes that extend them or are named ...ImageView
# (frames that hold an avatar or a picture). Each is sized by what its id names: an avatar, a button of
# the title bar, an icon that leads a row (an app's, a file's), a small icon (a sign, an arrow, a
# check), a thumbnail, a picture, a line, or the picture a screen edits.
IMAGE = {'ImageView', 'ImageButton', 'android.widget.ImageView', 'android.widget.ImageButton',
         'androidx.appcompat.widget.AppCompatImageView', 'androidx.appcompat.widget.AppCompatImageButton'}
SMALL = r'radio|check|status|fail|mute|unread|btn|button|flag|arrow|close|delete|del_|remove|select|mark' \
        r'|loading|play|switch|save|edit_|icon|state|full|click|video_mask|^img(at|bold|updown)$'
IMAGE_KINDS = [  # (kind, pattern of the id, lower case), the first that matches
    ('line', r'divider|(^|_)v?_?line(_|$)'),
    ('bar', r'(^|_)title_(left|right)|^title_|(^|_)back(_|$)|back_?btn|back_button'),
    ('large avatar', r'(avatar|portrait)\w*(big|large)|(big|large)\w*avatar'),
    ('avatar', r'avatar|(^|_)head(_|$)|user_?head|portrait'),
    ('row icon', r'app_?icon|doc_icon|file_icon|plugin_icon|robot\w*icon|group_chat_icon|attachment_icon'
                 r'|launch_app|float_id|voice_rcd_hint|view_wave'),
    ('dot', r'^dot_\d'),
    ('edited', r'^showview$'),
    ('thumb', r'thumb(?!\w*(%s))' % SMALL.replace('^', '').replace('$', '')),
    ('picture', r'^(?!.*(%s)).*(cover|image|img|pic|photo|preview|gif|banner|background|nodata|graph|qr|mask)'
                % SMALL),
]
FIXED = {'line': ('match_parent', '1dp'), 'bar': ('48dp', '48dp'), 'large avatar': ('64dp', '64dp'),
         'avatar': ('40dp', '40dp')}
BOUND = {'row icon': '40dp', 'icon': '24dp', 'dot': '8dp', 'thumb': '48dp', 'picture': '160dp'}


def superclass(cls):
    """The class a class of the sources extends, by its full name, or None."""
    parts = cls.replace('$', '.').split('.')
    body = source(cls)
    m = body and re.search(r'\bclass\s+%s\s*(?:<[^>{]*>)?\s+extends\s+([\w.]+)' % re.escape(parts[-1]), body)
    if not m:
        return None
    sup = m.group(1)
    if '.' not in sup:
        imp = re.search(r'^import\s+([\w.]+\.%s)\s*;' % re.escape(sup), body, re.M)
        sup = imp.group(1) if imp else sup if sup in IMAGE else '.'.join(parts[:-1]) + '.' + sup
    return sup


def is_image_view(cls, seen=()):
    """Whether the class is one of IMAGE or a class of the sources that extends one."""
    if cls in IMAGE:
        return True
    sup = None if cls in seen else superclass(cls)
    return bool(sup) and is_image_view(sup, seen + (cls,))


def is_image(cls):
    """An image view (is_image_view), or a view of the sources named ...ImageView."""
    return is_image_view(cls) or (cls.endswith('ImageView') and superclass(cls) is not None)


def image_kind(vid, cls):
    n = vid.lower()
    if re.search(r'crop|photoview', cls.lower()):
        return 'edited'
    if 'TitleBar' in cls:
        return 'bar'
    return next((k for k, pat in IMAGE_KINDS if re.search(pat, n)), 'icon')


def size_image(attrs, cls, vertical):
    """An image view that is match_parent wide and wrap_content high, which scales what is set into it to
    the screen's width and as high, takes the size of its kind: an avatar or a title bar's button the
    square of FIXED, a line 1dp high; an icon, a thumbnail or a picture at most the size of BOUND either
    way, at its own proportions, and no room while the code sets nothing into it (the views of a row's
    other kinds stand in the same layout); the picture a screen edits the room the other views leave."""
    m = re.search(r'android:id="@\+?id/(\w+)"', attrs)
    kind = image_kind(m.group(1) if m else '', cls)
    ind = re.search(r'(\s*)android:layout_width=', attrs).group(1)
    if kind == 'edited':
        w, h = ('match_parent', '0dp"%sandroid:layout_weight="1' % ind) if vertical else ('match_parent', 'match_parent')
    elif kind in FIXED:
        w, h = FIXED[kind]
    else:
        w, h = 'wrap_content', 'wrap_content'
        if is_image_view(cls):
            h += '"%sandroid:adjustViewBounds="true"%sandroid:maxWidth="%s"%sandroid:maxHeight="%s' % (
                ind, ind, BOUND[kind], ind, BOUND[kind])
    return attrs.replace('android:layout_width="match_parent"', 'android:layout_width="%s"' % w).replace(
        'android:layout_height="wrap_content"', 'android:layout_height="%s"' % h)


def size_views(text):
    """The sizing rule for a layout this script made, the same in each: a plain View, which shows
    nothing of its own and would take all the height it is offered, is a FrameLayout, which takes no
    room until the code gives it a background or children; a view of the sources that shows only its
    background (draws_only_background), which would take all that height too, is a line 1dp high; a list or content view (is_content) with
    wrap_content height in a vertical LinearLayout gets height 0dp and weight 1, so it takes the room
    the other views leave; an image view (is_image) match_parent wide and wrap_content high takes the
    size of its kind (size_image). Applying it again changes nothing."""
    out, stack, pos = [], [], 0
    for m in re.finditer(r'<(/?)([\w.$]+)((?:[^>"]|"[^"]*")*?)(/?)>', text):
        closing, tag, attrs, selfclose = m.groups()
        out.append(text[pos:m.start()])
        pos = m.end()
        if closing:
            stack and stack.pop()
            out.append(m.group(0))
            continue
        cls = re.search(r'\bclass="([^"]+)"', attrs).group(1) if tag == 'view' and 'class="' in attrs else tag
        wrap = 'android:layout_height="wrap_content"' in attrs
        parent = stack[-1] if stack else None
        if tag == 'View' and wrap:
            tag = 'FrameLayout'
        elif wrap and '.' in cls and draws_only_background(cls):
            attrs = attrs.replace('android:layout_height="wrap_content"', 'android:layout_height="1dp"')
        elif wrap and parent == 'vertical' and 'layout_weight' not in attrs and is_content(cls):
            attrs = attrs.replace('android:layout_height="wrap_content"',
                                  'android:layout_height="0dp"\n        android:layout_weight="1"')
        elif wrap and 'android:layout_width="match_parent"' in attrs and 'adjustViewBounds' not in attrs and is_image(cls):
            attrs = size_image(attrs, cls, parent == 'vertical')
        out.append('<%s%s%s>' % (tag, attrs, selfclose))
        if not selfclose:
            vertical = tag == 'LinearLayout' and 'android:orientation="horizontal"' not in attrs and 'android:orientation=' in attrs
            stack.append('vertical' if vertical else tag)
    out.append(text[pos:])
    return ''.join(out)


def size_all():
    for f in sorted(glob.glob(os.path.join(RES, 'layout', '*.xml'))):
        s = open(f, encoding='utf-8').read()
        if MARK in s[:300]:
            t = size_views(s)
            if t != s:
                open(f, 'w', encoding='utf-8').write(t)


if __name__ == '__main__':
    import sys
    size_all() if sys.argv[1:] == ['--sizes'] else main()
