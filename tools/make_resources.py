#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: constant.dat, string.bin and pcmd.dat
(the data tables GameScreen3.loadResources reads), blank one-colour placeholder pictures and
silent MIDI files. Run from the repository root: python3 tools/make_resources.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------- constant.dat (613 shorts)
C = [0] * 613
for t in range(1, 35):
    if t >= 28:                      # winds 28..31, dragons 32..34
        C[t] = 100 if t < 32 else 120
    else:
        rank = (t - 1) % 9 + 1
        C[t] = {1: 110, 9: 110, 2: 140, 8: 140, 3: 160, 7: 160}.get(rank, 170)
C[35:48] = [1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34]
for t in range(1, 35):
    if t >= 28:
        flags = 3 | 0x20 | 0x100
    else:
        rank = (t - 1) % 9 + 1
        flags = (t - 1) // 9
        if rank in (1, 9):
            flags |= 0x20 | 1 * 4096
        elif rank in (2, 8):
            flags |= 2 * 4096
        elif rank in (3, 7):
            flags |= 3 * 4096
        else:
            flags |= 0x800 | 4 * 4096
        if rank in (8, 9):
            flags |= 0x100
        if rank == 8:
            flags |= 0x200
    C[48 + t] = flags
# han of each yaku id, (closed, open); 14 or more is a yakuman
HAN = {1: (1, 1), 2: (1, 0), 3: (1, 0), 5: (1, 1), 6: (1, 1), 7: (1, 0), 8: (2, 1), 9: (2, 2),
       10: (3, 2), 11: (2, 1), 12: (2, 2), 13: (2, 0), 14: (2, 1), 15: (3, 2), 16: (1, 1),
       17: (1, 1), 18: (6, 5), 19: (2, 2), 20: (3, 0), 21: (2, 2), 22: (2, 2), 24: (2, 2),
       25: (2, 2)}
for y in range(26, 38):
    HAN[y] = (14, 14)
for y, (closed, opened) in HAN.items():
    C[83 + 2 * y] = closed
    C[84 + 2 * y] = opened
C[161] = 0                                    # wall start offset
for n in range(51):                           # challenge start score after n straight wins
    C[174 + n] = 25000 - 400 * n
for k in range(99):                           # ascending title thresholds
    C[225 + k] = 3 * (k + 1) * (k + 1)
for t in range(1, 35):                        # tile faces on p0.png: upright, then sideways
    up = (((t - 1) % 9) * 15, ((t - 1) // 9) * 21)
    side = (((t - 1) % 7) * 21, 105 + ((t - 1) // 7) * 15)
    for facing in range(4):
        x, y = side if facing % 2 else up
        C[325 + 8 * (t - 1) + 2 * facing] = x
        C[326 + 8 * (t - 1) + 2 * facing] = y

# ---------------------------------------------------------------- string.bin (757 strings)
S = [''] * 757
S[9] = '役牌'
S[39] = '宝牌'
S[41:47] = ['自摸', '荣和', '立直', '杠', '碰', '吃']
S[60:69] = ['游戏设置', '声音：开', '振动：开', '帮助', '游戏记录', '返回', '', '声音：关', '振动：关']
S[109] = '历史最高称号'
NAMES = ['小梅', '阿强', '美香', '王老师', '千代', '大熊', '琳达', '神秘人', '雀圣', '小林', '阿杰',
         '随机', '玩家', '雀王']
S[113:127] = NAMES
S[127:141] = ['稳扎稳打', '速攻型', '喜欢做大牌', '老练的防守', '喜欢鸣牌', '喜欢对子', '喜欢染手',
              '难以捉摸', '传说中的高手', '新手', '喜欢立直', '', '', '最强的对手']
S[141:146] = ['东一局', '东二局', '东三局', '东四局', '本场']
S[148:159] = ['和牌点数', '点', '本场', '立直棒', '合计', '庄家 ', '闲家 ', '番 ', '符 ', '役满 ',
              '宝牌']
YAKU = ['立直', '门前清自摸和', '平和', '役牌', '断幺九', '一发', '一杯口', '三色同顺', '对对和',
        '混一色', '混全带幺九', '三暗刻', '七对子', '一气通贯', '纯全带幺九', '岭上开花', '海底摸月',
        '清一色', '两立直', '二杯口', '小三元', '三色同刻', '河底捞鱼', '三杠子', '混老头', '四暗刻',
        '大三元', '国士无双', '字一色', '小四喜', '地和', '天和', '绿一色', '大四喜', '清老头',
        '四杠子', '九莲宝灯', '人和', '流局满贯']
S[182:221] = YAKU
for n in range(100):
    S[221 + n] = '·%d级' % (n + 1)
for n in range(50):
    S[321 + n] = '·%d连胜' % (n + 1)
S[371:379] = ['第一名', '第二名', '第三名', '第四名', '称号更新！', '累计', '（+', '）']
S[384:389] = ['初级', '中级', '高级', '上级', '达人']
S[391:394] = ['实力：', '尚未解锁', '随机选择三位对手']
HELP = [
    [['方向键或2468：移动光标', '5键或确定键：选择、打牌', '左软键：确认、菜单', '右软键：返回、选项',
      '按住左右键可以连续移动', '轮到你时用5键打出所选的牌', '右软键打开吃碰杠和的选项',
      '左软键打开游戏菜单', '@'],
     ['别家打出你能吃碰杠和的牌时', '这张牌会闪烁并弹出选项', '用上下键选择，5键确认',
      '右软键放弃这次机会', '自动弹出可在游戏设置中关闭', '@'],
     ['自己的回合可以自摸和、立直', '以及暗杠和加杠', '立直需要门前清听牌', '并支付1000点立直棒',
      '立直后摸到的牌自动打出', '可在游戏设置中关闭', '@']],
    [['四人对局，每人25000点起', '每位玩家做一次庄家', '东一局到东四局结束', '和牌需要至少一番',
      '四组面子加一个雀头为和牌', '七对子和国士无双例外', '@'],
     ['庄家和牌或听牌流局时连庄', '每连庄一次积一本场', '一本场和牌时多得300点',
      '有人点数低于零时游戏结束', '@'],
     ['听牌时打过的牌不能荣和', '这叫振听，可以自摸和', '放弃荣和后到下次摸牌前',
      '也不能荣和别家的牌', '@']],
    [['普通模式：选择三位对手', '按名次获得积分和称号', '挑战模式：选择自己的角色',
      '对手随机，以一位为目标连胜', '连胜越多起始点数越少', '练习模式：所有手牌公开',
      '不记录成绩', '@']],
    [['点数由番数和符数决定', '五番满贯8000点', '六七番跳满12000点', '八到十番倍满16000点',
      '十一十二番三倍满24000点', '役满32000点', '庄家得到一点五倍', '@'],
     ['荣和时放铳者支付全部点数', '自摸和时其他三家分担', '庄家自摸时每家付三分之一',
      '闲家自摸时庄家付一半', '其他两家各付四分之一', '@'],
     ['流局时听牌者从未听牌者', '收取共3000点', '立直棒归下一位和牌者',
      '大三元和大四喜的包牌', '由包牌者和放铳者各付一半', '@']],
]
ROWS = [2, 1, 1, 3, 4, 2, 1, 2, 1, 4, 4, 2]     # tile-picture rows of each helpTileRows entry
YAKU_PAGES = [
    ['平和和一杯口', '平和：四组顺子两面听', '@', '一杯口：两组相同的顺子', '@'],
    ['断幺九', '全部由二到八的数牌组成', '@'],
    ['七对子', '七组不同的对子', '@'],
    ['三色、混全带幺九、一气通贯', '三色同顺：三种花色同样顺子', '@', '混全带幺九：每组都带幺九',
     '@', '一气通贯：同花色一到九', '@'],
    ['对对和、混一色、小三元', '对对和：四组刻子', '@', '混一色：一种花色加字牌', '@',
     '小三元：两组三元牌加雀头', '@', '三元牌刻子算役牌', '@'],
    ['三杠子、混老头', '三杠子：开三次杠', '@', '混老头：只有幺九牌和字牌', '@'],
    ['二杯口', '两个一杯口', '@'],
    ['纯全带幺九、清一色', '纯全带幺九：每组都带老头牌', '@', '清一色：只有一种花色', '@'],
    ['清一色', '五番以上为满贯', '@'],
    ['役满（一）', '四暗刻', '@', '国士无双', '@', '大三元', '@', '小四喜', '@'],
    ['役满（二）', '绿一色', '@', '字一色', '@', '大四喜', '@', '清老头', '@'],
    ['役满（三）', '四杠子', '@', '九莲宝灯', '@'],
]
starts = [420, 456, 504, 516, 552]
for page, subpages in enumerate(HELP):
    for sub, lines in enumerate(subpages):
        for i, line in enumerate(lines):
            S[starts[page] + sub * 12 + i] = line
for sub, lines in enumerate(YAKU_PAGES):
    assert lines.count('@') == ROWS[sub] and len(lines) <= 9
    lines = lines + [' '] * (9 - len(lines))
    for i, line in enumerate(lines):
        S[552 + sub * 9 + i] = line
QUOTES = ['请多指教。', '速战速决吧！', '今天要做大牌。', '年轻人，慢慢来。', '鸣牌才是王道。',
          '对子越多越好。', '染手最漂亮。', '……', '让你见识真正的实力。', '我会努力的！',
          '立直！', '雀王在此！']
for level, quote in enumerate(QUOTES):
    S[660 + 4 * level] = quote
S[733], S[734] = '开', '关'

free = [i for i in range(1, 757) if S[i] == '' and not (420 <= i < 660)]


def s(text):
    """Index of a script string, taken from the unused indices."""
    if text in S:
        return S.index(text)
    i = free.pop(0)
    S[i] = text
    return i


# ---------------------------------------------------------------- pcmd.dat (2323 shorts)
WHITE, BLACK, YELLOW = (255, 255, 255), (0, 0, 0), (255, 255, 0)


def color(rgb):
    return [3] + list(rgb)


def center(text, y, x=120):
    return [62, s(text), x, y]


def left(text, x, y):
    return [60, s(text), x, y]


def item(n, x, y, text):
    return [98, n, x, y, s(text)]


def hint(text, y=278):
    return color(BLACK) + center(text, y)


def title(text):
    return [23] + color(BLACK) + center(text, 10)


E = {}
E[0] = [104, 65]
E[1] = [86] + color(WHITE) + center('左软键：访问更多游戏', 250) + center('右软键：返回', 270)
E[8] = (title('游戏设置') + item(0, 16, 51, '立直后自动摸切') + item(1, 16, 125, '自动弹出吃碰提示')
        + item(2, 16, 200, '返回') + [95, 2] + hint('左右键切换，5键选返回离开'))
E[9] = (title('设置') + item(1, 20, 89, '声音') + item(2, 20, 121, '振动') + item(3, 20, 180, '返回')
        + [95, 3] + hint('左右键切换，5键选返回离开'))
RECORD_LABELS = lambda third: (left('对局数', 8, 132) + left('一位率%', 8, 152) + left(third, 8, 172)
                               + left('最多连庄', 8, 192) + left('一位', 110, 132)
                               + left('二位', 110, 152) + left('三位', 110, 172) + left('四位', 110, 192))
E[11] = title('普通模式记录') + center('当前称号', 50) + RECORD_LABELS('连续一位') + [85, 0] + hint('左右键翻页')
E[12] = ([23] + color(BLACK) + left('对手', 8, 2) + left('对局', 100, 2) + left('胜', 150, 2)
         + left('负', 190, 2) + sum((left(NAMES[r], 8, 20 + r * 17) for r in range(11)), []) + [93])
E[14] = title('挑战模式记录') + center('当前称号', 50) + RECORD_LABELS('最多连胜') + [85, 1] + hint('左右键翻页')
E[15] = (title('当前连胜') + sum((left(NAMES[r], 8, 40 + r * 17) for r in range(12)), []) + [99])
E[16] = [23] + color(BLACK) + center('最高连胜排行', 4) + [100, 0]
ORDER = [1, 2, 7, 17, 5, 19, 8, 14, 12, 22, 6, 3, 16, 23, 4, 13, 11, 9, 21, 24, 25, 10, 18, 28, 29,
         30, 35, 31, 37, 20, 15, 26, 27, 33, 34, 36, 32]


def yaku_page(heading, rows, offset):
    body = [23] + color(BLACK) + center(heading, 4)
    for n, index in enumerate(rows):
        x = 8 if n < (10 if len(rows) == 20 else 9) else 122
        r = n if x == 8 else n - (10 if len(rows) == 20 else 9)
        body += left(YAKU[ORDER[index] - 1], x, 30 + r * 20)
    return body + [92, offset]


E[17] = yaku_page('普通模式役种 1/2', range(20), 0)
E[18] = yaku_page('普通模式役种 2/2', range(20, 37), 0)
E[19] = yaku_page('挑战模式役种 1/2', range(20), 2)
E[20] = yaku_page('挑战模式役种 2/2', range(20, 37), 2)
E[21] = [23, 64] + color(WHITE) + center('选择角色，5键确定', 6)
E[26] = ([23, 67] + color(BLACK) + center('就这样开始吗？', 185) + item(0, 70, 222, '开始对局')
         + item(1, 70, 246, '重新选择'))
E[27] = E[26]
E[29] = [17, 68, 69, 70, 71, 72]
E[30] = [73]
E[31] = [74, 0]
E[33] = [75]
E[34] = [88]
E[35] = [89]
E[36] = color((0, 0, 96)) + [6, 30, 130, 180, 44]
E[37] = ['call', 36] + color(WHITE) + [5, 30, 130, 180, 44]
E[38] = ['call', 37] + color(YELLOW) + center('振听中，不能荣和', 144)
E[39] = ['call', 37] + color(YELLOW) + center('没有役，不能和牌', 144)
E[40] = ['call', 37] + color(YELLOW) + center('立直后不能这样开杠', 144)
E[42] = [23, 76, 77] + color(BLACK) + center('继续上次保存的对局', 240) + center('按5键开始', 260)
E[44] = [78]
E[45] = ['call', 29, 79]
E[46] = [23, 76] + color(BLACK) + center('荒牌流局', 200) + center('5键继续，右软键返回', 278)
E[47] = [12, 81, 80]
E[48] = [12, 82]
E[49] = [23, 90, 77]
E[50] = (color((230, 230, 200)) + [6, 40, 228, 160, 46] + item(0, 50, 240, '继续对局')
         + item(1, 50, 262, '保存并退出'))
E[51] = E[50]
E[54] = ([23, 76] + color(BLACK) + center('你是庄家并且领先', 186) + center('要继续对局吗？', 204)
         + item(0, 60, 236, '继续对局') + item(1, 60, 258, '结束对局'))
E[55] = color((96, 0, 0)) + [6, 30, 226, 180, 40] + color(WHITE) + center('有人点数不足，游戏结束', 238)
E[56] = color((96, 0, 0)) + [6, 30, 226, 180, 40] + color(WHITE) + center('全部对局结束', 238)
E[57] = [23, 91] + color(BLACK) + center('最终排名', 4)
E[58] = [23, 94]
E[61] = (title('帮助') + item(0, 60, 70, '操作说明') + item(1, 60, 100, '基本规则')
         + item(2, 60, 130, '游戏模式') + item(3, 60, 160, '计分方法') + item(4, 60, 190, '役种一览'))
for n, name in enumerate(['操作说明', '基本规则', '游戏模式', '计分方法', '役种一览']):
    E[62 + n] = title(name) + [84, n, 83, n]
E[70] = [23, 97]
E[73] = (title('游戏记录') + item(0, 50, 70, '普通模式记录') + item(1, 50, 100, '挑战模式记录')
         + item(2, 50, 130, '普通模式役种') + item(3, 50, 160, '挑战模式役种'))
E[75] = ([23] + color(BLACK) + center('游戏菜单', 40) + [5, 10, 80, 220, 110] + item(0, 20, 100, '游戏设置')
         + item(1, 20, 140, '帮助') + item(2, 130, 100, '声音设置') + item(3, 130, 140, '退出游戏'))
E[76] = (title('退出游戏') + center('确定要退出这场对局吗？', 100) + center('这场对局不会被记录', 125)
         + item(0, 80, 170, '退出') + item(1, 80, 200, '继续游戏'))
E[77] = (title('退出游戏') + center('确定要退出这场对局吗？', 100) + center('挑战模式的连胜将会中断', 125)
         + item(0, 80, 170, '退出') + item(1, 80, 200, '继续游戏'))
E[78] = [103, 0] + hint('右软键返回', 280)
E[81] = [87] + color(WHITE) + center('右软键：退出', 250) + center('左软键：返回或访问网站', 270)

TABLE = 82
pcmd = [0] * TABLE
addr = {}
pcmd.append(0)                 # a lone end word for the entries no code loads
for entry in sorted(E):
    addr[entry] = len(pcmd)
    pcmd += E[entry] + [0]
for entry in range(TABLE):
    pcmd[entry] = addr.get(entry, TABLE)
for i, word in enumerate(pcmd):
    if word == 'call':
        pcmd[i] = 14
        pcmd[i + 1] = addr[pcmd[i + 1]]
assert len(pcmd) <= 2323, len(pcmd)
pcmd += [0] * (2323 - len(pcmd))


# ---------------------------------------------------------------- pictures and music
def png(width, height, rgb):
    row = b'\x00' + bytes(rgb) * width
    raw = zlib.compress(row * height, 9)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', raw) + chunk(b'IEND', b''))


PICTURES = {'p0': (240, 180, (245, 240, 220)), 'p1': (240, 240, (232, 192, 64)),
            'p2': (240, 230, (60, 90, 160)), 'p4': (240, 200, (176, 64, 64)),
            'p5': (240, 240, (40, 60, 120)), 'p6': (240, 230, (208, 160, 112)),
            'title': (238, 95, (40, 80, 160)), 'hb': (240, 175, (96, 128, 192)),
            'bj': (240, 320, (216, 228, 200)), 'zm': (240, 320, (23, 115, 56)),
            'jt': (24, 11, (255, 255, 255)), 'caidan': (110, 104, (80, 80, 80)),
            '130': (200, 150, (32, 64, 96)), '200': (40, 20, (160, 160, 160)),
            '201': (40, 20, (160, 160, 160)), '203': (240, 320, (16, 32, 48)),
            '204': (200, 150, (32, 64, 96))}
for n in range(8, 20):
    PICTURES['p%d' % n] = (96, 120, (224, 176, 192))
SILENT_MIDI = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk'
               + struct.pack('>I', 12) + b'\x00\xff\x51\x03\x07\xa1\x20\x83\x60\xff\x2f\x00')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
write('constant.dat', struct.pack('>613h', *C))
data = b''
for text in S:
    encoded = text.encode('utf-8')
    data += struct.pack('>H', len(encoded)) + encoded
write('string.bin', data)
write('pcmd.dat', struct.pack('>2323h', *pcmd))
for name, (w, h, rgb) in PICTURES.items():
    write(name + '.png', png(w, h, rgb))
for n in range(6):
    write('s%d.mid' % n, SILENT_MIDI)
print('pcmd words used:', len(pcmd) - pcmd.count(0), 'strings free:', len(free))
