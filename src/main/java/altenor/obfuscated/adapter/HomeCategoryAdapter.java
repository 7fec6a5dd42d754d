/*
 * Lists categories that expand in place to show their articles, or else a flat list of article
 * search results. A single items list mixes CategoryItem and ArticleItem entries. getItemViewType
 * returns 0 for a category and 1 otherwise, and onCreateViewHolder and onBindViewHolder pick the
 * matching holder from that code. loadCategories fills the list from the repository with every
 * category collapsed, and a category holder's click flips its state and splices the category's
 * articles into, or out of, the rows directly after it. searchArticles swaps the list for matching
 * articles and records a search metric.
 */
package altenor.obfuscated.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ArticleActivity;

import altenor.obfuscated.db.ArticleRepository;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.model.Article;
import altenor.obfuscated.model.Category;
import altenor.obfuscated.util.Debouncer;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArticleRepository repository;
    private final Debouncer executor;
    /**
     * Flat row list in which each expanded category is followed directly by its articles, which
     * updateChildRows relies on.
     */
    private LinkedList<Object> items = new LinkedList<>();

    public HomeCategoryAdapter(Context context) {
        this.context = context;
        this.repository = new ArticleRepository(context);
        this.inflater = LayoutInflater.from(context);
        // Search metrics go through this debouncer, built with 10000, rather than being recorded
        // on each call.
        this.executor = new Debouncer(10000);
    }

    public void loadCategories() {
        // Starting from an empty list drops any search results or expanded article rows, so every
        // category comes back collapsed.
        items.clear();

        for (Category category : repository.getCategories()) {
            items.add(new CategoryItem(category));
        }

        notifyDataSetChanged();
    }

    public void searchArticles(final String query) {
        // Replaces whatever was shown. Result rows never get setLast, so their separators stay
        // hidden.
        items.clear();

        List<Article> articles = repository.searchArticles(query);
        final JSONArray ids = new JSONArray();

        for (Article article : articles) {
            items.add(new ArticleItem(article));
            ids.put(article.getId());
        }

        // The task captures the query and the result ids gathered above, and it hands a
        // user.searched record to MetricStore when the debouncer runs it.
        executor.debounce(new Runnable() {
            @Override
            public void run() {
                try {
                    MetricStore.getInstance().record(new JSONObject()
                            .put("name", "user.searched")
                            .put("words", query)
                            .put("results", ids));
                } catch (JSONException e) {
                    // A JSON failure is only logged; the search results are already in place.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the two item classes are ever stored, so anything that is not a category is an
        // article row.
        return items.get(position) instanceof CategoryItem ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind((CategoryItem) items.get(position));
        } else if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bind((ArticleItem) items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new CategoryViewHolder(inflater.inflate(R.layout.dk__home_category, parent, false));
                break;
            case 1:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.dk__home_article, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Holds the bound category. The click listener, set once in the constructor, toggles whichever
     * item is bound at the time of the click.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final View arrowOpen;
        private final View arrowClosed;
        private final View separator;
        private CategoryItem item;

        CategoryViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.dk__category_name);
            arrowOpen = view.findViewById(R.id.dk__category_arrow_open);
            arrowClosed = view.findViewById(R.id.dk__category_arrow_closed);
            separator = view.findViewById(R.id.dk__categories_separate_line);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        /**
         * Expanded shows the open arrow and hides the separator, because the last article row then
         * draws one; collapsed shows the closed arrow and the separator.
         */
        private void refresh() {
            titleView.setText(item.getCategory().getName());
            arrowClosed.setVisibility(item.isExpanded() ? View.GONE : View.VISIBLE);
            arrowOpen.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
            separator.setVisibility(item.isExpanded() ? View.GONE : View.VISIBLE);
        }

        /**
         * The state flips first, so refresh and updateChildRows see the new value.
         */
        private void toggle() {
            item.toggle();

            refresh();
            updateChildRows();
        }

        /**
         * Finds this category's index by comparing ids, then treats the next index as the first
         * child row. Expanding inserts an ArticleItem for each article from there and marks the
         * last one; collapsing removes the same count at that index. Example: with category A (3
         * articles) at 0 and B at 1, expanding A inserts rows 1 to 3, reports range (1, 3) and
         * moves B to 4; collapsing removes index 1 three times.
         */
        private void updateChildRows() {
            int position;

            for (position = 0; position < items.size(); position++) {
                Object item = items.get(position);

                if (!(item instanceof CategoryItem)) {
                    continue;
                }

                if (((CategoryItem) item).getCategory().getId().equals(this.item.getCategory().getId())) {
                    break;
                }
            }

            position++;

            if (this.item.isExpanded()) {
                for (int i = 0; i < item.getCategory().getArticles().size(); i++) {
                    ArticleItem item = new ArticleItem(this.item.getCategory().getArticles().get(i));

                    if (i == this.item.getCategory().getArticles().size() - 1) {
                        item.setLast(true);
                    }

                    items.add(position + i, item);
                }

                // Notifying only the inserted range keeps other rows, including this category row,
                // from rebinding.
                notifyItemRangeInserted(position, this.item.getCategory().getArticles().size());
            } else {
                for (int i = 0; i < this.item.getCategory().getArticles().size(); i++) {
                    items.remove(position);
                }

                notifyItemRangeRemoved(position, this.item.getCategory().getArticles().size());
            }
        }

        public void bind(CategoryItem item) {
            this.item = item;

            refresh();
        }
    }

    /**
     * The click listener reads article at click time, so a recycled holder opens the article it
     * currently shows.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View separator;
        private ArticleItem article;

        ArticleViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.dk__article_title);
            separator = view.findViewById(R.id.dk__categories_separate_line);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts ArticleActivity with the Article model under the extra key article.
                    Intent intent = new Intent(context, ArticleActivity.class);
                    intent.putExtra("article", article.getArticle());

                    context.startActivity(intent);
                }
            });
        }

        public void bind(ArticleItem item) {
            this.article = item;
            this.titleView.setText(item.getArticle().getTitle());
            // Only the last article of an expanded category shows a separator, which closes off
            // the group.
            this.separator.setVisibility(item.isLast() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Expansion lives on the item, not the holder, so it survives view recycling.
     */
    private class CategoryItem {
        private boolean expanded = false;
        private Category category;

        CategoryItem(Category category) {
            this.category = category;
        }

        public boolean isExpanded() {
            return expanded;
        }

        Category getCategory() {
            return category;
        }

        void toggle() {
            expanded = !expanded;
        }
    }

    /**
     * last is set only by updateChildRows; search results leave it false.
     */
    private class ArticleItem {
        private boolean last = false;
        private Article article;

        ArticleItem(Article article) {
            this.article = article;
        }

        Article getArticle() {
            return article;
        }

        void setLast(boolean last) {
            this.last = last;
        }

        boolean isLast() {
            return last;
        }
    }
}
